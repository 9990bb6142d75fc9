/*
 * Lombok data holder wrapping one list of file entries, each with its own classes.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.model.generate;

import java.util.List;

import lombok.Data;

@Data
public class GenerateCaseStepCallbackResult {
    /**
     * 整体的生成列表
     */
    private List<GenerateCaseFileDTO> overallGeneratingList;
}
