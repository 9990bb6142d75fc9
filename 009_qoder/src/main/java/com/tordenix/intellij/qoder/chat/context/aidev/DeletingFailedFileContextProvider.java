/*
 * Handles rows for files in the DELETING_FAILED status, keeping all base provider rendering but
 * replacing the click handler with an empty one, so clicking the row does nothing.
 */
package com.tordenix.intellij.qoder.chat.context.aidev;

import com.tordenix.intellij.cosy.chat.context.aidev.BaseAIDevFileContextProvider;
import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileStatusEnum;
import com.tordenix.intellij.cosy.ui.chat.AIDevFilePanel;

import javax.swing.JPanel;

public class DeletingFailedFileContextProvider extends BaseAIDevFileContextProvider {

    @Override
    public AIDevFileStatusEnum getStatus() {
        return AIDevFileStatusEnum.DELETING_FAILED;
    }

    @Override
    public void handleFileClicking(JPanel listPanel, AIDevFilePanel.FileItemPanel itemPanel) {

    }
}
