/*
 * Row behaviour for files with the DELETED status: clicking opens nothing. Outside chat cards and
 * the tool panel, the idle row shows only the changed-type label, and hovering offers reject and
 * accept for current working-space snapshots.
 */
package com.tordenix.intellij.cosy.chat.context.aidev;

import com.tordenix.intellij.cosy.chat.enums.aidev.AIDevFileStatusEnum;
import com.tordenix.intellij.cosy.chat.enums.aidev.AIDevFileUsageEnum;
import com.tordenix.intellij.cosy.ui.chat.AIDevFilePanel;
import com.tordenix.intellij.cosy.ui.search.enums.SnapshotStatusEnum;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.tordenix.intellij.cosy.util.SwingUtil;

import java.awt.Color;

import javax.swing.JPanel;

public class DeletedFileContextProvider
        extends BaseAIDevFileContextProvider {

    @Override
    public AIDevFileStatusEnum getStatus() {
        return AIDevFileStatusEnum.DELETED;
    }

    @Override
    public void handleFileClicking(JPanel listPanel, AIDevFilePanel.FileItemPanel itemPanel) {
        // do nothing
    }

    /**
     * Chat cards and the tool panel get the shared idle look. Other usages get a reduced right
     * panel holding only the changed-type label, and only the row itself, not its children, takes
     * the idle background.
     */
    @Override
    public void handleDefaultStatus(JPanel listPanel,
                                    AIDevFilePanel.FileItemPanel itemPanel) {
        AIDevFilePanel.FileItem item = itemPanel.getFileItem();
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
            // Hidden under the same rule as in the base class: working space, snapshot present,
            // and snapshot status OUTDATED.
            itemPanel.getRightPanel().setVisible(
                    !(AIDevFileUsageEnum.WORKING_SPACE == itemPanel.getUsage() && item.getSnapshot() != null
                            && SnapshotStatusEnum.OUTDATED.getId()
                            .equals(item.getSnapshot().getStatus()))
            );
        }
        // Runs after either branch, so a DELETE item's name always ends with its changed-type
        // colour and strike-through.
        processFileNameLabel(itemPanel);
    }

    /**
     * Hover recolours the row like the base class but rebuilds nothing by default. Only a
     * working-space row whose snapshot is current swaps its right panel for the reject and accept
     * links; in other cases the right panel keeps whatever it held.
     */
    @Override
    public void handleFileHovering(JPanel listPanel,
                                   AIDevFilePanel.FileItemPanel itemPanel) {
        SwingUtil.foreachChildComponent(itemPanel, cp -> {
            cp.setBackground(AIDevFileUsageEnum.TOOL_PANEL == itemPanel.getUsage()
                    ? ColorUtil.getEditorBackgroundColor()
                    : getBackgroundColorForSelection(listPanel, itemPanel));
            cp.setForeground(ColorUtil.getTextForegroundColor());
        });
        AIDevFilePanel.FileItem item = itemPanel.getFileItem();
        if (AIDevFileUsageEnum.WORKING_SPACE == itemPanel.getUsage() && null != item.getSnapshot() && item.getSnapshot().isCurrent()) {
            itemPanel.getRightPanel().removeAll();
            addOperationLabel(itemPanel);
        }
    }

    /**
     * Chat cards and the tool panel use the shared selection colour; other usages hover to the
     * tool window background.
     */
    @Override
    public Color getBackgroundColorForSelection(JPanel listPanel,
                                                AIDevFilePanel.FileItemPanel itemPanel) {
        return AIDevFileUsageEnum.CHAT_CARD == itemPanel.getUsage()
                || AIDevFileUsageEnum.TOOL_PANEL == itemPanel.getUsage()
                ? super.getBackgroundColorForSelection(listPanel, itemPanel)
                : ColorUtil.getToolWindowBackgroundColor();
    }

}
