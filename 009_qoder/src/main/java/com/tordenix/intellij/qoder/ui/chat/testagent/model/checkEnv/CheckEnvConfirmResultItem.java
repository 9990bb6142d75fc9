/*
 * Pairs one check item key with a single properties object.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.model.checkEnv;

import lombok.Data;

@Data
public class CheckEnvConfirmResultItem {

    private String checkItemKey;

    private CheckEnvPropertiesDTO properties;
}
