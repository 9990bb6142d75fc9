/*
 * Wraps a list of confirmed check items, with Lombok accessors.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.model.checkEnv;

import java.util.List;

import lombok.Data;

@Data
public class CheckEnvConfirmResultParam {

    private List<CheckEnvConfirmResultItem> overallCheckList;
}
