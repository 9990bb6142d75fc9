/*
 * Row behaviour for files whose deletion failed: the status is DELETING_FAILED, clicks are
 * ignored, and every other look comes from the base provider.
 */
package com.tordenix.intellij.cosy.chat.context.aidev;

import com.tordenix.intellij.cosy.chat.enums.aidev.AIDevFileStatusEnum;
import com.tordenix.intellij.cosy.ui.chat.AIDevFilePanel;

import javax.swing.JPanel;

public class DeletingFailedFileContextProvider
        extends BaseAIDevFileContextProvider {

    @Override
    public AIDevFileStatusEnum getStatus() {
        return AIDevFileStatusEnum.DELETING_FAILED;
    }

    @Override
    public void handleFileClicking(JPanel listPanel, AIDevFilePanel.FileItemPanel itemPanel) {
        // do nothing
    }
}
