/*
 * Renders one file row of an AI-generated file list in its idle and hover states, and opens the
 * file on click; subclasses supply only the status. Each state handler recolours every child of
 * the row, empties the right panel, and refills it with the status label and an optional message
 * label. The protected helpers can add change counts, a changed-type label, or reject and accept
 * links. Because the right panel is rebuilt from scratch on each call, the handlers can run
 * repeatedly without stacking duplicate components. processFileNameLabel runs last in each
 * handler, so a deleted file's name colour and strike-through survive the blanket recolouring.
 */
package com.tordenix.intellij.cosy.chat.context.aidev;

import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileChangedTypeEnum;
import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileStatusEnum;
import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileUsageEnum;
import com.tordenix.intellij.cosy.ui.chat.AIDevFilePanel;
import com.tordenix.intellij.qoder.ui.search.enums.SnapshotStatusEnum;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.IconUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.openapi.vfs.LocalFileSystem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicLabelUI;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseAIDevFileContextProvider
        implements AIDevFileContextProvider {

    /**
     * Idle look of a row: the background comes from getBackgroundColor, the file name takes its
     * changed-type colour (or the auxiliary colour when the item has no changed type), and every
     * other child takes the auxiliary colour.
     */
    @Override
    public void handleDefaultStatus(JPanel listPanel,
                                    AIDevFilePanel.FileItemPanel itemPanel) {
        Color bgColor = getBackgroundColor(listPanel, itemPanel);
        SwingUtil.foreachChildComponent(itemPanel, cp -> {
            cp.setBackground(bgColor);
            if ("file_name_label".equals(cp.getName())) {
                cp.setForeground(null != itemPanel.getFileItem()
                        .getChangedType()
                        ? itemPanel.getFileItem()
                        .getChangedType()
                        .getFileNameForegroundColor()
                        : ColorUtil.getAuxiliaryForegroundColor());
            } else {
                cp.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            }
        });
        // 重置
        itemPanel.getChangedLinesLabel()
                .setVisible(false);
        itemPanel.getFileChangedTypeLabel()
                .setVisible(false);
        itemPanel.getAcceptLabel()
                .setVisible(false);
        itemPanel.getRejectLabel()
                .setVisible(false);
        // Emptying the right panel before re-adding components keeps repeated calls from stacking
        // duplicates; the labels hidden above stay hidden until a subclass helper shows them
        // again.
        itemPanel.getRightPanel()
                .removeAll();

        AIDevFilePanel.FileItem item = itemPanel.getFileItem();

        // getIcon is null unless a subclass overrides it, which leaves the status label without an
        // icon; the text is the name of the subclass's status.
        itemPanel.getFileStatusLabel()
                .setIcon(getIcon());
        itemPanel.getFileStatusLabel()
                .setForeground(ColorUtil.getAuxiliaryForegroundColor());
        itemPanel.getFileStatusLabel()
                .setText(getStatus().getName());
        itemPanel.getFileStatusLabel()
                .setVisible(true);
        itemPanel.getRightPanel()
                .add(itemPanel.getFileStatusLabel());

        // The 8-pixel strut and the message label are added only when the message is non-null and
        // non-empty; the message text is shown only as the label's tooltip.
        if (StringUtils.isNotEmpty(item.getMessage())) {
            itemPanel.getRightPanel()
                    .add(Box.createHorizontalStrut(8));
            itemPanel.getFileMessageLabel()
                    .setVisible(true);
            itemPanel.getFileMessageLabel()
                    .setToolTipText(item.getMessage());
            itemPanel.getRightPanel()
                    .add(itemPanel.getFileMessageLabel());
        }

        // The right panel is hidden only for a working-space row whose snapshot exists and has the
        // OUTDATED status id; every other case, including a null snapshot, shows it.
        itemPanel.getRightPanel().setVisible(
                !(AIDevFileUsageEnum.WORKING_SPACE == itemPanel.getUsage() && item.getSnapshot() != null
                        && SnapshotStatusEnum.OUTDATED.getId().equals(item.getSnapshot().getStatus()))
        );

        // Called last so the deleted-item colour overrides the foreground set in the loop above.
        processFileNameLabel(itemPanel);
    }

    /**
     * The available width is the list width minus 140 pixels of fixed margins, so a 400-pixel list
     * gives 260. When the list is 140 pixels wide or less, for example before layout, the label
     * keeps its preferred size and the full name.
     */
    @Override
    public void handleFileNameArea(JPanel listPanel,
                                   AIDevFilePanel.FileItemPanel itemPanel) {
        AIDevFilePanel.FileItem item = itemPanel.getFileItem();

        String fileName = item.getName();

        int maxWidth = listPanel.getWidth() - 24 - 16
                - 100;

        if (maxWidth > 0) {
            Dimension preferredSize = itemPanel.getFileNameLabel()
                    .getPreferredSize();
            // The name's character count is compared with maxWidth, and a longer name is passed to
            // truncateMiddle with that limit. Either way, the label's preferred width is pinned to
            // maxWidth and its height is kept.
            if (fileName.length() > maxWidth) {
                fileName = com.tordenix.intellij.qoder.util.StringUtils.truncateMiddle(
                        fileName, maxWidth);
                itemPanel.getFileNameLabel()
                        .setPreferredSize(new Dimension(maxWidth,
                                preferredSize.height));
            } else {
                itemPanel.getFileNameLabel()
                        .setPreferredSize(new Dimension(maxWidth,
                                preferredSize.height));
            }
        }

        itemPanel.getFileNameLabel()
                .setText(fileName);
        itemPanel.getFileNameLabel()
                .setIcon(IconUtil.getFileTypeIcon(itemPanel.getProject(),
                        item.getFileId()));
    }

    /**
     * Hover look: the tool panel keeps the editor background, other usages take the selection
     * colour, and all children switch to the normal text colour. Unlike the idle handler, it does
     * not reset label visibility or the right panel's visibility; it empties the right panel and
     * re-adds only the status and message.
     */
    @Override
    public void handleFileHovering(JPanel listPanel,
                                   AIDevFilePanel.FileItemPanel itemPanel) {
        SwingUtil.foreachChildComponent(itemPanel, cp -> {
            cp.setBackground(AIDevFileUsageEnum.TOOL_PANEL == itemPanel.getUsage()
                    ? ColorUtil.getEditorBackgroundColor()
                    : getBackgroundColorForSelection(listPanel,
                    itemPanel));
            cp.setForeground(ColorUtil.getTextForegroundColor());
        });
        itemPanel.getRightPanel()
                .removeAll();
        AIDevFilePanel.FileItem item = itemPanel.getFileItem();
        itemPanel.getFileStatusLabel()
                .setIcon(getIcon());
        itemPanel.getFileStatusLabel()
                .setText(getStatus().getName());
        itemPanel.getFileStatusLabel()
                .setVisible(true);
        itemPanel.getRightPanel()
                .add(itemPanel.getFileStatusLabel());

        if (StringUtils.isNotEmpty(item.getMessage())) {
            itemPanel.getRightPanel()
                    .add(Box.createHorizontalStrut(8));
            itemPanel.getFileMessageLabel()
                    .setVisible(true);
            itemPanel.getFileMessageLabel()
                    .setToolTipText(item.getMessage());
            itemPanel.getRightPanel()
                    .add(itemPanel.getFileMessageLabel());
        }

        processFileNameLabel(itemPanel);
    }

    /**
     * refreshAndFindFileByPath refreshes the virtual file system for the stored path first, so a
     * file written to disk after the last scan can still be found; it yields null when no file
     * exists there.
     */
    @Override
    public void handleFileClicking(JPanel listPanel,
                                   AIDevFilePanel.FileItemPanel itemPanel) {
        AIDevFilePanel.FileItem item = itemPanel.getFileItem();
        FileUtil.openFile(itemPanel.getProject(), LocalFileSystem.getInstance()
                .refreshAndFindFileByPath(item.getPath()));
    }

    @Override
    public Color getBackgroundColorForSelection(JPanel listPanel,
                                                AIDevFilePanel.FileItemPanel itemPanel) {
        return ColorUtil.getItemSelectionBackground();
    }

    /**
     * Chat cards and the tool panel sit on the tool window background; every other usage, such as
     * the working space, uses the editor background.
     */
    @Override
    public Color getBackgroundColor(JPanel listPanel,
                                    AIDevFilePanel.FileItemPanel itemPanel) {
        return (AIDevFileUsageEnum.CHAT_CARD == itemPanel.getUsage()
                || AIDevFileUsageEnum.TOOL_PANEL == itemPanel.getUsage())
                ? ColorUtil.getToolWindowBackgroundColor()
                : ColorUtil.getEditorBackgroundColor();
    }

    /**
     * Status shown in the row; each subclass returns one fixed value.
     */
    public abstract AIDevFileStatusEnum getStatus();

    /**
     * Hook for a status icon; null means no icon.
     */
    public Icon getIcon() {
        return null;
    }

    /**
     * Only items whose changed type is DELETE are changed here: the name label takes that type's
     * colour and gets a strike-through.
     */
    protected void processFileNameLabel(AIDevFilePanel.FileItemPanel itemPanel) {
        if (AIDevFileChangedTypeEnum.DELETE == itemPanel.getFileItem()
                .getChangedType()) {
            JLabel nameLabel = itemPanel.getFileNameLabel();
            nameLabel.setForeground(itemPanel.getFileItem()
                    .getChangedType()
                    .getFileNameForegroundColor());
            applyStrikeThrough(nameLabel);
        }
    }

    /**
     * Builds the "+added -deleted" text: 5 added and 2 deleted gives "+5 -2", and only 3 deleted
     * gives "-3". When both counts are zero, the label's text is left unchanged. The item's
     * changed type must be non-null, because its name and colour are read.
     */
    protected void constructChangeLinesAndTypeLabel(AIDevFilePanel.FileItemPanel itemPanel) {
        AIDevFilePanel.FileItem item = itemPanel.getFileItem();
        StringBuilder sb = new StringBuilder();
        if (item.getLastAddedLines() > 0) {
            sb.append("+")
                    .append(item.getLastAddedLines());
        }
        if (item.getLastDeletedLines() > 0) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append("-")
                    .append(item.getLastDeletedLines());
        }
        if (sb.length() > 0) {
            itemPanel.getChangedLinesLabel()
                    .setText(sb.toString());
            itemPanel.getChangedLinesLabel()
                    .setForeground(ColorUtil.getAuxiliaryForegroundColor());
        }

        itemPanel.getFileChangedTypeLabel()
                .setText(item.getChangedType()
                        .getName());
        itemPanel.getFileChangedTypeLabel()
                .setForeground(item.getChangedType()
                        .getColor());

        // Each insert goes to index 0, so the four additions end up in reverse order: change
        // counts, strut, changed-type label, strut, then whatever the panel already held.
        itemPanel.getRightPanel()
                .add(Box.createHorizontalStrut(16), 0);
        itemPanel.getRightPanel()
                .add(itemPanel.getFileChangedTypeLabel(), 0);
        itemPanel.getRightPanel()
                .add(Box.createHorizontalStrut(16), 0);
        itemPanel.getRightPanel()
                .add(itemPanel.getChangedLinesLabel(), 0);

        itemPanel.getChangedLinesLabel()
                .setVisible(true);
        itemPanel.getFileChangedTypeLabel()
                .setVisible(true);
    }

    /**
     * The painter checks the "strike.through" client property on every paint, so clearing that
     * property turns the line off without replacing the installed UI.
     */
    public static void applyStrikeThrough(JLabel nameLabel) {
        nameLabel.putClientProperty("strike.through", Boolean.TRUE);

        // 设置自定义 UI
        nameLabel.setUI(new BasicLabelUI() {
            @Override
            public void paint(Graphics g, JComponent c) {
                super.paint(g, c);
                if (Boolean.TRUE.equals(c.getClientProperty("strike.through"))) {
                    JLabel label = (JLabel) c;
                    String text = label.getText();
                    if (text == null || text.isEmpty()) return;

                    // Drawing on a copy of the Graphics, which is disposed afterwards, keeps the
                    // colour change from leaking into later painting.
                    Graphics2D g2d = (Graphics2D) g.create();
                    g2d.setColor(c.getForeground());

                    FontMetrics fm = g2d.getFontMetrics();
                    int textX = 0;

                    // 考虑 icon 宽度
                    Icon icon = label.getIcon();
                    if (icon != null) {
                        // The text starts after the icon and the gap; a 16-pixel icon with a
                        // 4-pixel gap puts the line's start at x = 20.
                        textX = icon.getIconWidth() + label.getIconTextGap();
                    }

                    int textWidth = fm.stringWidth(text);
                    // The line runs at half the component height and spans the measured string
                    // width.
                    int strikeY = c.getHeight() / 2;

                    g2d.drawLine(textX, strikeY, textX + textWidth, strikeY);
                    g2d.dispose();
                }
            }
        });
    }

    /**
     * Shows reject and accept in the link colour and appends them to the end of the right panel,
     * reject first and 12 pixels apart; callers clear the panel first when these should be its
     * only entries.
     */
    protected void addOperationLabel(AIDevFilePanel.FileItemPanel itemPanel) {
        Color foregroundColor = ColorUtil.getLinkForegroundColor();
        JLabel rejectLabel = itemPanel.getRejectLabel();
        rejectLabel.setForeground(foregroundColor);
        rejectLabel.setVisible(true);
        JLabel acceptLabel = itemPanel.getAcceptLabel();
        acceptLabel.setForeground(foregroundColor);
        acceptLabel.setVisible(true);

        itemPanel.getRightPanel()
                .add(itemPanel.getRejectLabel());
        itemPanel.getRightPanel()
                .add(Box.createHorizontalStrut(12));
        itemPanel.getRightPanel()
                .add(itemPanel.getAcceptLabel());
    }
}
