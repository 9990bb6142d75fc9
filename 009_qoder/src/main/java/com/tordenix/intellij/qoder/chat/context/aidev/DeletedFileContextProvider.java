/*
 * Renders list rows for files in the DELETED status inside AIDevFilePanel. Chat cards and tool
 * panels reuse the base provider's layout, and every other usage draws its own changed-type label.
 * handleDefaultStatus builds the resting row. handleFileHovering recolors every child and, for a
 * current working-space snapshot, swaps the right panel for operation controls, taking its hover
 * color from getBackgroundColorForSelection.
 */
package com.tordenix.intellij.qoder.chat.context.aidev;

import com.tordenix.intellij.cosy.chat.context.aidev.BaseAIDevFileContextProvider;
import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileStatusEnum;
import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileUsageEnum;
import com.tordenix.intellij.cosy.ui.chat.AIDevFilePanel;
import com.tordenix.intellij.qoder.ui.search.enums.SnapshotStatusEnum;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;

import java.awt.Color;

import javax.swing.JPanel;

public class DeletedFileContextProvider extends BaseAIDevFileContextProvider {

    @Override
    public AIDevFileStatusEnum getStatus() {
        return AIDevFileStatusEnum.DELETED;
    }

    @Override
    public void handleFileClicking(JPanel listPanel, AIDevFilePanel.FileItemPanel itemPanel) {

    }

    @Override
    public void handleDefaultStatus(JPanel listPanel, AIDevFilePanel.FileItemPanel itemPanel) {
        AIDevFilePanel.FileItem item = itemPanel.getFileItem();
        // Chat cards and tool panels keep the base layout; every other usage clears the right
        // panel and shows only the colored changed-type label.
        if (AIDevFileUsageEnum.CHAT_CARD == itemPanel.getUsage() || AIDevFileUsageEnum.TOOL_PANEL == itemPanel.getUsage()) {
            super.handleDefaultStatus(listPanel, itemPanel);
        } else {
            itemPanel.getRightPanel().removeAll();
            itemPanel.setBackground(getBackgroundColor(listPanel, itemPanel));
            itemPanel.getFileChangedTypeLabel().setText(item.getChangedType().getName());
            itemPanel.getFileChangedTypeLabel().setForeground(item.getChangedType().getColor());
            itemPanel.getFileChangedTypeLabel().setVisible(true);
            itemPanel.getRightPanel().add(itemPanel.getFileChangedTypeLabel());
            itemPanel.getRightPanel().setBackground(ColorUtil.getEditorBackgroundColor());
            // The right panel is hidden only in the working space when the file has a snapshot
            // whose status equals the OUTDATED id; having no snapshot keeps it visible.
            itemPanel.getRightPanel().setVisible(AIDevFileUsageEnum.WORKING_SPACE != itemPanel.getUsage() ||
                    null == item.getSnapshot() || !SnapshotStatusEnum.OUTDATED.getId().equals(item.getSnapshot().getStatus()));
        }
        // Runs after both branches, so the file name label is processed for every usage.
        processFileNameLabel(itemPanel);
    }

    @Override
    public void handleFileHovering(JPanel listPanel, AIDevFilePanel.FileItemPanel itemPanel) {
        SwingUtil.foreachChildComponent(itemPanel, cp -> {
            // Tool panels keep the editor background on hover; other usages take the selection
            // color from the override below.
            cp.setBackground(AIDevFileUsageEnum.TOOL_PANEL == itemPanel.getUsage() ?
                    ColorUtil.getEditorBackgroundColor() : getBackgroundColorForSelection(listPanel, itemPanel));
            cp.setForeground(ColorUtil.getTextForegroundColor());
        });
        // WORKING_SPACE 支持文件快照，所以需要在此处处理
        AIDevFilePanel.FileItem item = itemPanel.getFileItem();
        // Operation controls appear only for the current snapshot in the working space; otherwise
        // the right panel keeps what handleDefaultStatus put there.
        if (AIDevFileUsageEnum.WORKING_SPACE == itemPanel.getUsage() && null != item.getSnapshot() && item.getSnapshot().isCurrent()) {
            itemPanel.getRightPanel().removeAll();
            addOperationLabel(itemPanel);
        }
    }

    @Override
    public Color getBackgroundColorForSelection(JPanel listPanel, AIDevFilePanel.FileItemPanel itemPanel) {
        return (AIDevFileUsageEnum.CHAT_CARD == itemPanel.getUsage() || AIDevFileUsageEnum.TOOL_PANEL == itemPanel.getUsage()) ?
                super.getBackgroundColorForSelection(listPanel, itemPanel) : ColorUtil.getToolWindowBackgroundColor();
    }
}
