/*
 * Lombok data holder carrying the list of case uuids to confirm.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.model.generate;

import java.util.List;

import lombok.Data;

@Data
public class GenerateCaseConfirmResultParam {
    /**
     * 用例uuid
     */
    private List<String> uuids;
}
