/*
 * Handles rows for files in the DELETING status; rendering comes from the base provider, while the
 * empty click handler makes a click on the row do nothing.
 */
package com.tordenix.intellij.qoder.chat.context.aidev;

import com.tordenix.intellij.cosy.chat.context.aidev.BaseAIDevFileContextProvider;
import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileStatusEnum;
import com.tordenix.intellij.cosy.ui.chat.AIDevFilePanel;

import javax.swing.JPanel;

public class DeletingFileContextProvider extends BaseAIDevFileContextProvider {

    @Override
    public AIDevFileStatusEnum getStatus() {
        return AIDevFileStatusEnum.DELETING;
    }

    @Override
    public void handleFileClicking(JPanel listPanel, AIDevFilePanel.FileItemPanel itemPanel) {

    }
}
