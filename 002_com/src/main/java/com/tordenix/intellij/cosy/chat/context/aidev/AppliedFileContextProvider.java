/*
 * Renders and handles rows for AI-development files in the applied state, with behaviour split by
 * where the row is used. In chat cards and the tool panel it mostly defers to the base provider
 * and opens a single-file diff on click. In other usages it builds its own right-hand panel of
 * change counts and change type, and shows operation labels on hover only when the file's snapshot
 * is current. A click there opens a multi-file diff for that snapshot.
 */
package com.tordenix.intellij.cosy.chat.context.aidev;

import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileStatusEnum;
import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileUsageEnum;
import com.tordenix.intellij.qoder.editor.FileDiffItemRequest;
import com.tordenix.intellij.qoder.editor.InlineDiffManager;
import com.tordenix.intellij.cosy.ui.chat.AIDevFilePanel;
import com.tordenix.intellij.qoder.ui.search.enums.SnapshotStatusEnum;
import com.tordenix.intellij.qoder.util.ColorUtil;

import java.awt.Color;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * AI 开发文件应用上下文
 */
public class AppliedFileContextProvider extends BaseAIDevFileContextProvider {

    @Override
    public void handleDefaultStatus(JPanel listPanel, AIDevFilePanel.FileItemPanel fileItemPanel) {
        AIDevFilePanel.FileItem fileItem = fileItemPanel.getFileItem();
        if (AIDevFileUsageEnum.CHAT_CARD == fileItemPanel.getUsage()
                || AIDevFileUsageEnum.TOOL_PANEL == fileItemPanel.getUsage()) {
            super.handleDefaultStatus(listPanel, fileItemPanel);
            // 构造添加/删除行数 和 变更类型
            constructChangeLinesAndTypeLabel(fileItemPanel);
        } else {
            // In other usages the right panel is cleared and rebuilt, so repeated calls do not
            // stack labels.
            fileItemPanel.getRightPanel().removeAll();
            fileItemPanel.setBackground(getBackgroundColor(listPanel, fileItemPanel));

            fileItemPanel.getFileStatusLabel().setVisible(false);
            fileItemPanel.getFileMessageLabel().setVisible(false);
            fileItemPanel.getFileVersionLabel().setVisible(false);

            // Counts appear as "+a -d", each part only when positive. 5 added and 2 deleted give
            // "+5 -2", 0 added and 3 deleted give "-3", and zero for both leaves the label's
            // earlier text while still making it visible.
            StringBuilder sb = new StringBuilder();
            if (fileItem.getAddedLines() > 0) {
                sb.append("+").append(fileItem.getAddedLines());
            }
            if (fileItem.getDeletedLines() > 0) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append("-").append(fileItem.getDeletedLines());
            }
            if (sb.length() > 0) {
                fileItemPanel.getChangedLinesLabel().setText(sb.toString());
                fileItemPanel.getChangedLinesLabel().setForeground(ColorUtil.getAuxiliaryForegroundColor());
            }

            fileItemPanel.getFileChangedTypeLabel().setText(fileItem.getChangedType().getName());
            fileItemPanel.getFileChangedTypeLabel().setForeground(fileItem.getChangedType().getColor());

            fileItemPanel.getChangedLinesLabel().setVisible(true);
            fileItemPanel.getFileChangedTypeLabel().setVisible(true);

            fileItemPanel.getRightPanel().add(fileItemPanel.getChangedLinesLabel());
            fileItemPanel.getRightPanel().add(Box.createHorizontalStrut(8));
            fileItemPanel.getRightPanel().add(fileItemPanel.getFileChangedTypeLabel());
            fileItemPanel.getRightPanel().setBackground(ColorUtil.getEditorBackgroundColor());

            // The right panel is hidden only in the working space when the file has a snapshot
            // whose status equals the OUTDATED id; a missing snapshot or any other usage shows it.
            fileItemPanel.getRightPanel().setVisible(AIDevFileUsageEnum.WORKING_SPACE != fileItemPanel.getUsage()
                    || fileItemPanel.getFileItem().getSnapshot() == null || !SnapshotStatusEnum.OUTDATED.getId().equals(fileItemPanel.getFileItem().getSnapshot().getStatus()));
        }
    }

    @Override
    public void handleFileHovering(JPanel listPanel, AIDevFilePanel.FileItemPanel fileItemPanel) {
        AIDevFilePanel.FileItem fileItem = fileItemPanel.getFileItem();
        if (AIDevFileUsageEnum.CHAT_CARD == fileItemPanel.getUsage()
                || AIDevFileUsageEnum.TOOL_PANEL == fileItemPanel.getUsage()) {
            super.handleFileHovering(listPanel, fileItemPanel);
            // 构造添加/删除行数 和 变更类型
            constructChangeLinesAndTypeLabel(fileItemPanel);
        } else if (null != fileItem.getSnapshot() && fileItem.getSnapshot().isCurrent()) {
            fileItemPanel.getRightPanel().removeAll();
            fileItemPanel.setBackground(getBackgroundColorForSelection(listPanel, fileItemPanel));
            addOperationLabel(fileItemPanel);
        } else {
            // Calls the base selection colour directly, bypassing this class's override, which
            // would give the tool window background here. The change counts switch to the normal
            // text colour.
            fileItemPanel.setBackground(super.getBackgroundColorForSelection(listPanel, fileItemPanel));
            fileItemPanel.getChangedLinesLabel().setForeground(ColorUtil.getTextForegroundColor());
        }
    }

    @Override
    public void handleFileClicking(JPanel listPanel, AIDevFilePanel.FileItemPanel fileItemPanel) {
        AIDevFilePanel.FileItem fileItem = fileItemPanel.getFileItem();
        if (AIDevFileUsageEnum.CHAT_CARD == fileItemPanel.getUsage()
                || AIDevFileUsageEnum.TOOL_PANEL == fileItemPanel.getUsage()) {
            // Opening the diff is queued on the Swing event thread with a fixed default-tab
            // snapshot id and the item's own counts.
            SwingUtilities.invokeLater(() ->
                    InlineDiffManager.Companion.getInstance().showSingleDiff(
                            fileItemPanel.getProject(),
                            new FileDiffItemRequest("DEFAULT_DIFF_TAB_SNAPSHOT_ID",
                                    fileItem.getName(),
                                    fileItem.getPath(),
                                    fileItem.getId(),
                                    fileItem.getStatus(),
                                    null,
                                    true,
                                    fileItem.getAddedLines(),
                                    fileItem.getAddedChars()
                            )
                    )
            );
        } else {
            // Opens the multi-file diff at once, for the item's snapshot id and passing this
            // item's id.
            InlineDiffManager.Companion.getInstance().showMultipleDiff(
                    fileItemPanel.getProject(), fileItem.getSnapshot().getId(),
                    null, fileItem.getId(), false, false, true);
        }
    }

    @Override
    public Color getBackgroundColorForSelection(JPanel listPanel, AIDevFilePanel.FileItemPanel fileItemPanel) {
        // Chat cards and the tool panel use the base selection colour; every other usage uses the
        // tool window background.
        return AIDevFileUsageEnum.CHAT_CARD == fileItemPanel.getUsage() || AIDevFileUsageEnum.TOOL_PANEL == fileItemPanel.getUsage() ? super.getBackgroundColorForSelection(listPanel, fileItemPanel) : ColorUtil.getToolWindowBackgroundColor();
    }

    @Override
    public AIDevFileStatusEnum getStatus() {
        return AIDevFileStatusEnum.APPLIED;
    }
}
