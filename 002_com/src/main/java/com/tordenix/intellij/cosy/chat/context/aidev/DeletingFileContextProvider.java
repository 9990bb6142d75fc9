/*
 * Row behaviour for files being deleted: the status is DELETING, clicks do nothing, and all
 * drawing is inherited from the base provider.
 */
package com.tordenix.intellij.cosy.chat.context.aidev;

import com.tordenix.intellij.cosy.chat.enums.aidev.AIDevFileStatusEnum;
import com.tordenix.intellij.cosy.ui.chat.AIDevFilePanel;

import javax.swing.JPanel;

public class DeletingFileContextProvider
        extends BaseAIDevFileContextProvider {

    @Override
    public AIDevFileStatusEnum getStatus() {
        return AIDevFileStatusEnum.DELETING;
    }

    @Override
    public void handleFileClicking(JPanel listPanel,  AIDevFilePanel.FileItemPanel itemPanel) {
        // do nothing
    }
}
