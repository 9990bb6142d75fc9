package com.tordenix.intellij.qoder.ui.search.form;

import com.tordenix.intellij.qoder.core.lsp.model.model.CodeDocContentDetail;
import com.tordenix.intellij.qoder.icons.CommonIcons;
import com.tordenix.intellij.qoder.ui.search.CosyJBTableCell;
import com.tordenix.intellij.qoder.ui.search.color.CosyColor;
import com.tordenix.intellij.cosy.ui.search.component.MarkdownPanel;
import com.tordenix.intellij.qoder.ui.search.component.ShadowPanel;
import com.tordenix.intellij.qoder.ui.search.component.VoteAcceptPanel;
import com.tordenix.intellij.qoder.ui.search.topic.LanguageChangedNotifier;
import com.intellij.openapi.project.Project;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.HtmlPanel;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import lombok.Getter;
import lombok.Setter;

public class AnswerCell implements CosyJBTableCell {
    @Setter
    @Getter
    private JPanel basePane;
    @Setter
    @Getter
    private VoteAcceptPanel votePane;
    @Setter
    @Getter
    private JPanel htmlPane;
    @Setter
    @Getter
    private JPanel bottomPane;
    @Setter
    @Getter
    private JLabel foldLabel;
    @Setter
    @Getter
    private JLabel expandLabel;
    @Setter
    @Getter
    private JPanel expandPanel;
    @Setter
    @Getter
    private Project project;
    @Setter
    @Getter
    private MessageBusConnection messageBusConnection;
    private static final int MAX_HEIGHT = 480;
    private static final int MAX_TEXT_HEIGHT = 1200;

    public AnswerCell(Project project, CodeDocContentDetail codeDocContentDetail) {
        this.project = project;
        this.$$$setupUI$$$();

        foldLabel.setVisible(false);
        foldLabel.setIcon(CommonIcons.arrowUpIcon);
        foldLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        foldLabel.setForeground(CosyColor.EXPAND_COLOR);
        expandLabel.setForeground(CosyColor.EXPAND_COLOR);
        bottomPane.setBorder(JBUI.Borders.customLine(CosyColor.BEST_ANSWER_BORDER_COLOR, 1, 0, 0, 0));
        votePane.setVoteCount(codeDocContentDetail.getLikeCount());
        votePane.setAnswerCount(codeDocContentDetail.getCommentCount());
        votePane.setHasAccepted(codeDocContentDetail.getIsAccepted());
        votePane.setAuthorName(codeDocContentDetail.getAuthors());
        votePane.setLayoutStyle(1);
        votePane.initUI();
        messageBusConnection = this.project.getMessageBus().connect();
        messageBusConnection.subscribe(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER, () -> {
            this.updateUiTexts();
        });
        expandLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        expandLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        expandLabel.setIcon(CommonIcons.arrowDownIcon);

        foldLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        initBackground();

        String content = codeDocContentDetail.getContent();
        MarkdownPanel markdownPanel = new MarkdownPanel(this.project, this.basePane, content);
        markdownPanel.setBackground(CosyColor.BEST_ANSWER_BACKGROUND_COLOR);
        for (Component childComponent : markdownPanel.getComponents()) {
            if (childComponent instanceof HtmlPanel) {
                childComponent.setBackground(CosyColor.BEST_ANSWER_BACKGROUND_COLOR);
            }
        }
        expandLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (expandPanel.isVisible()) {
                    htmlPane.removeAll();
                    htmlPane.add(markdownPanel, BorderLayout.CENTER);
                    expandPanel.setVisible(false);
                    foldLabel.setVisible(true);
                    htmlPane.repaint();
                    htmlPane.revalidate();
                }
            }
        });
        int remainingHeight = MAX_HEIGHT - bottomPane.getPreferredSize().height;
        int textLength = getTextLength(markdownPanel);
        if (markdownPanel.getPreferredSize().height <= remainingHeight && textLength < MAX_TEXT_HEIGHT) {
            expandPanel.setVisible(false);
            htmlPane.add(markdownPanel, BorderLayout.CENTER);
        } else {
            // 计算需要添加的合适高度
            int height = bottomPane.getPreferredSize().height + expandPanel.getPreferredSize().height;
            // 创建一个面板用于显示 markdownPanel 的部分内容
            ShadowPanel shadowPanel = new ShadowPanel(this.project, MAX_HEIGHT - height);
            shadowPanel.setLayout(new BorderLayout());
            // 创建 JScrollPane
            JScrollPane jScrollPane = new JBScrollPane(markdownPanel);
            jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            jScrollPane.getVerticalScrollBar().setEnabled(false);
            jScrollPane.getVerticalScrollBar().setVisible(false);
            jScrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            shadowPanel.add(jScrollPane, BorderLayout.CENTER);
            MouseWheelListener[] mouseWheelListeners = jScrollPane.getListeners(MouseWheelListener.class);
            // 遍历这些监听器并移除它们
            for (MouseWheelListener mouseWheelListener : mouseWheelListeners) {
                jScrollPane.removeMouseWheelListener(mouseWheelListener);
            }
            htmlPane.add(shadowPanel, BorderLayout.CENTER);
            htmlPane.updateUI();
            foldLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    htmlPane.removeAll();
                    foldLabel.setVisible(false);
                    jScrollPane.setViewportView(markdownPanel);
                    shadowPanel.add(jScrollPane, BorderLayout.CENTER);
                    expandPanel.setVisible(true);
                    htmlPane.add(shadowPanel, BorderLayout.CENTER);
                    htmlPane.repaint();
                    htmlPane.revalidate();
                }
            });
        }
    }

    private int getTextLength(MarkdownPanel markdownPanel) {
        int count = 0;
        for (Component component : markdownPanel.getComponents()) {
            if (component instanceof HtmlPanel) {
                HtmlPanel sonPanel = (HtmlPanel) component;
                count += sonPanel.getDocument().getLength();
            } else if (component instanceof EditorTextField) {
                EditorTextField sonEditor = (EditorTextField) component;
                count += sonEditor.getDocument().getTextLength();
            }
        }
        return count;
    }

    private void updateUiTexts() {
        this.votePane.updateUiTexts();
    }

    public void initBackground() {
        htmlPane.setBackground(CosyColor.BEST_ANSWER_BACKGROUND_COLOR);
        basePane.setBackground(CosyColor.BEST_ANSWER_BACKGROUND_COLOR);
        expandPanel.setBackground(CosyColor.BEST_ANSWER_BACKGROUND_COLOR);
        bottomPane.setBackground(CosyColor.BEST_ANSWER_BACKGROUND_COLOR);
    }

    @Override
    public int getPreferredWidth() {
        return 0;
    }

    @Override
    public int getPreferredHeight() {
        return this.basePane.getPreferredSize().height;
    }

    @Override
    public Component getComponent() {
        return this.basePane;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        basePane = new JPanel();
        basePane.setLayout(new GridLayoutManager(4, 1, new Insets(0, 10, 0, 10), -1, -1, false, false));
        final Spacer spacer1 = new Spacer();
        basePane.add(spacer1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        bottomPane = new JPanel();
        bottomPane.setLayout(new GridLayoutManager(1, 3, new Insets(8, 0, 8, 0), -1, -1, false, false));
        basePane.add(bottomPane, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, 3, null, null, null, 0, false));
        votePane = new VoteAcceptPanel();
        bottomPane.add(votePane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, 3, 3, null, null, null, 0, false));
        final Spacer spacer2 = new Spacer();
        bottomPane.add(spacer2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        foldLabel = new JLabel();
        this.$$$loadLabelText$$$(foldLabel, ResourceBundle.getBundle("messageBundle").getString("fold.label.txt"));
        bottomPane.add(foldLabel, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        htmlPane = new JPanel();
        htmlPane.setLayout(new BorderLayout(0, 0));
        basePane.add(htmlPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, 3, null, null, null, 0, false));
        expandPanel = new JPanel();
        expandPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 12, 0), -1, -1, false, false));
        basePane.add(expandPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, 3, null, null, null, 0, false));
        expandLabel = new JLabel();
        expandLabel.setForeground(new Color(-12618800));
        this.$$$loadLabelText$$$(expandLabel, ResourceBundle.getBundle("messageBundle").getString("expand.label"));
        expandPanel.add(expandLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return basePane;
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadLabelText$$$(JLabel component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

}
