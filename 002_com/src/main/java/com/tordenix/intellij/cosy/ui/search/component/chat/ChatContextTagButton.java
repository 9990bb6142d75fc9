/*
 * Shows one chat context item as a removable chip, with a clipped text label, an optional line
 * range and a close icon. Clicking the label hands the tag to the click provider for its type.
 * Clicking close removes the chip through the tags panel and records in the application-wide
 * session context whether a codebase or another item was removed. handleDelete also moves focus to
 * the preceding tag before removing. The loading flag swaps the close icon for a spinner and makes
 * close clicks do nothing; with needListeners false, the chip is built for display only, with no
 * mouse, drag or key handling.
 */
package com.tordenix.intellij.cosy.ui.search.component.chat;

import com.tordenix.intellij.qoder.chat.model.ChatSessionContext;
import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.qoder.ui.search.generate.input.ChatContextTagsPanel;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FontUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.ui.JBUI;

import icons.LingmaIcons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicLabelUI;

import lombok.Getter;
import com.tordenix.intellij.qoder.ui.search.component.chat.ChatContextTagDragGestureListener;
import com.tordenix.intellij.qoder.ui.search.component.chat.BaseChatTagButton;

public class ChatContextTagButton extends BaseChatTagButton {
    /**
     * Padding used for the chip's empty border, in pixels.
     */
    public static final int DEFAULT_VERTICAL_PADDING = 2;
    public static final int DEFAULT_HORIZONTAL_PADDING = 4;
    /**
     * Corner radius handed to the base class for the rounded chip outline.
     */
    public static final int DEFAULT_CORNER_RADIUS = 8;

    @Getter
    ChatContextTag tag;
    @Getter
    private JLabel label;
    @Getter
    private JLabel lineRangeLabel;
    @Getter
    private JLabel closeLabel;

    @Getter
    private ChatContextTagsPanel tagsPanel;

    @Getter
    Project project;

    /**
     * Shared between setLoading and the close listener, which skips removal while it is true.
     */
    @Getter
    private AtomicBoolean loading = new AtomicBoolean(false);

    public ChatContextTagButton(Project project, ChatContextTagsPanel tagsPanel, ChatContextTag tag, boolean enableDrag) {
        // Defaults needListeners to true, giving a fully interactive chip.
        this(project, tagsPanel, tag, enableDrag, true);
    }

    public ChatContextTagButton(Project project, ChatContextTagsPanel tagsPanel, ChatContextTag tag, boolean enableDrag,
                                boolean needListeners) {
        super(new BorderLayout());
        this.project = project;
        this.tagsPanel = tagsPanel;
        this.tag = tag;

        // 设置圆角
        this.setCornerRadius(DEFAULT_CORNER_RADIUS);
        // The corner colour comes from the tags panel background, so the area outside the rounded
        // corners matches the panel.
        this.setCornorBackgroundColor(tagsPanel.getBackground());

        // 创建并设置组件
        this.label = new JLabel(tag.getText());
        this.label.setHorizontalAlignment(SwingConstants.LEFT);
        this.label.setFont(FontUtil.LABEL_TAG_SMALL_FONT);
        this.label.setIconTextGap(8);
        // CustomLabelUI clips long tag text to the available width.
        this.label.setUI(new CustomLabelUI());

        add(this.label, BorderLayout.CENTER);

        Box rightBox = Box.createHorizontalBox();

        // The range is shown only when both start and end lines are set, rendered as "start-end",
        // e.g. "12-30".
        if (tag.getStatLine() != null && tag.getEndLine() != null) {
            rightBox.add(Box.createHorizontalStrut(2));

            this.lineRangeLabel = new JLabel(tag.getStatLine() + "-" + tag.getEndLine());
            this.lineRangeLabel.setHorizontalAlignment(SwingConstants.CENTER);
            this.lineRangeLabel.setFont(FontUtil.LABEL_TAG_SMALL_FONT);
            this.lineRangeLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());

            rightBox.add(this.lineRangeLabel);
        }

        rightBox.add(Box.createHorizontalStrut(2));

        // 关闭按钮
        this.closeLabel = new JLabel(AllIcons.Actions.Close);
        this.closeLabel.setFont(FontUtil.LABEL_TAG_SMALL_FONT);
        this.closeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // The close icon is hidden when the input context has no main panel.
        if (tagsPanel.getChatInputContext().getInputMainPanel() == null) {
            closeLabel.setVisible(false);
        }
        rightBox.add(this.closeLabel);

        add(rightBox, BorderLayout.EAST);

        // 设置光标
        this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // 添加边框
        this.setBorder(JBUI.Borders.empty(DEFAULT_VERTICAL_PADDING, DEFAULT_HORIZONTAL_PADDING));

        // Background colours for the default, hover and selected states, handed to the base class.
        this.setDefaultBackgoundColor(ColorUtil.getToolWindowBackgroundColor());
        this.setHoverBackgoundColor(ColorUtil.getItemSelectionBackground());
        this.setSelectedBackgoundColor(ColorUtil.getLinkForegroundColor());

        // 添加鼠标事件监听器
        if (needListeners) {
            this.label.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    handleClick();
                }
            });

            this.closeLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Close clicks are ignored while the tag is still loading.
                    if (loading.get()) {
                        return;
                    }
                    tagsPanel.removeTag(ChatContextTagButton.this);
                    // 记录移除状态
                    ChatSessionContext userData = ApplicationManager.getApplication().getUserData(CosyKey.CHAT_SESSION_CONTEXT);
                    if (null != userData) {
                        // A codebase tag marks codeBaseRemoved; every other type marks
                        // currentFileRemoved.
                        if (ChatContextTypeEnum.CODEBASE.getType().equals(tag.getType())) {
                            userData.setCodeBaseRemoved(true);
                        } else {
                            // currentFile移除
                            userData.setCurrentFileRemoved(true);
                        }
                    }
                }
            });

            this.setup();
            // Drag is wired only when enableDrag is true, and only on chips built with listeners.
            this.setupDrag(enableDrag);
            this.setupKeyListener(tagsPanel.getChatInputContext().getProject());
        }
    }

    private void setupDrag(boolean enableDrag) {
        if (!enableDrag) {
            return;
        }
        // 添加拖拽事件监听器
        SwingUtil.foreachChildComponent(this, component -> {
            DragSource ds = new DragSource();
            ds.createDefaultDragGestureRecognizer(component, DnDConstants.ACTION_MOVE,
                    new ChatContextTagDragGestureListener(ds, this, tagsPanel.getChatInputContext())
            );
        });
    }

    /**
     * A null icon is ignored and leaves the current one in place.
     */
    public void setIcon(Icon icon) {
        if (icon != null) {
            this.label.setIcon(icon);

            this.revalidate();
            this.repaint();
        }
    }

    public void setText(String text) {
        if (text != null) {
            this.label.setText(text);

            this.revalidate();
            this.repaint();
        }
    }

    /**
     * An invalid tag shows its text struck through in the auxiliary colour; a valid one restores
     * plain text. Both branches rewrite the text from the tag, replacing any text set through
     * setText.
     */
    public void setValid(boolean valid) {
        if (!valid) {
            this.label.setText("<html><body style='text-decoration: line-through;'>" + tag.getText() +
                    "</body></html>");
            this.label.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        } else {
            this.label.setText(tag.getText());
            this.label.setForeground(ColorUtil.getLabelForegroundColor());
        }
        tag.setActualValid(valid);

        this.revalidate();
        this.repaint();
    }

    public void setLoading(boolean loading) {
        // The previous value returned by getAndSet is discarded, so this acts as a plain set.
        this.loading.getAndSet(loading);
        if (loading) {
            this.closeLabel.setIcon(LingmaIcons.StatusBarLoadingIcon);
        } else {
            this.closeLabel.setIcon(AllIcons.Actions.Close);
        }

        this.revalidate();
        this.repaint();
    }

    @Override
    public void handleClick() {
        // Clicks on tags of an unknown type, or of a type without a provider, do nothing.
        ChatContextTypeEnum typeEnum = ChatContextTypeEnum.getByType(tag.getType());
        if (typeEnum != null && typeEnum.getProvider() != null) {
            typeEnum.getProvider().click(project, tag, this);
        }
    }

    @Override
    public void handleDelete() {
        // Finds this chip's index and focuses index - 1 before removing, which passes -1 for the
        // first chip. The chip is still removed even if it is not found among the panel's
        // children.
        for (int i = 0; i < tagsPanel.getComponentCount(); i++) {
            Component component = tagsPanel.getComponent(i);
            if (component == this) {
                tagsPanel.focusTag(i - 1);
                break;
            }
        }

        tagsPanel.removeTag(this);
    }

    static class CustomLabelUI extends BasicLabelUI {
        private static final int MARGIN_OFFSET = 8;

        @Override
        protected String layoutCL(JLabel label, FontMetrics fontMetrics, String text, Icon icon, Rectangle viewR, Rectangle iconR, Rectangle textR) {
            String clipString = super.layoutCL(label, fontMetrics, text, icon, viewR, iconR, textR);

            // If the full text fits, the superclass result is kept; otherwise the text is clipped
            // to 8 px less than the text width, e.g. 120 px available gives a 112 px clip.
            int textLength = fontMetrics.stringWidth(text);
            if (textLength <= textR.width) {
                return clipString;
            }

            return FontUtil.clipString(fontMetrics, text, textR.width - MARGIN_OFFSET, true);
        }
    }
}
