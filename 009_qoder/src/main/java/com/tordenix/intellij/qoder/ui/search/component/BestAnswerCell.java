/*
 * Builds a table cell that shows one answer, with its markdown body on top and a bottom bar
 * holding vote and answer details plus a hidden fold label. The constructor first builds the Swing
 * tree in $$$setupUI$$$. It then fills the vote panel from the CodeDocContentDetail, renders the
 * content through MarkdownPanel and paints every layer with one shared background colour. A
 * language-change subscription on the project message bus lets the vote panel refresh its texts.
 * The table reads the cell's component and preferred height from basePane.
 */
package com.tordenix.intellij.qoder.ui.search.component;

import com.tordenix.intellij.cosy.ui.search.component.MarkdownPanel;
import com.tordenix.intellij.qoder.core.lsp.model.model.CodeDocContentDetail;
import com.tordenix.intellij.qoder.icons.CommonIcons;
import com.tordenix.intellij.qoder.ui.search.CosyJBTableCell;
import com.tordenix.intellij.qoder.ui.search.color.CosyColor;
import com.tordenix.intellij.qoder.ui.search.topic.LanguageChangedNotifier;
import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.HtmlPanel;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import lombok.Getter;
import lombok.Setter;

/**
 * Lombok generates a getter and setter for every field, so the panes and the bus connection can be
 * reached from outside.
 */
@Getter
@Setter
public class BestAnswerCell implements CosyJBTableCell {

    private JPanel basePane;
    private VoteAcceptPanel votePane;
    private JPanel htmlPane;
    private JPanel bottomPane;
    private JLabel foldLabel;
    private Project project;
    private MessageBusConnection messageBusConnection;

    public BestAnswerCell(Project project, CodeDocContentDetail codeDocContentDetail) {
        this.project = project;
        // Must run first, because it creates basePane, votePane, htmlPane, bottomPane and
        // foldLabel, which are all null until then.
        $$$setupUI$$$();
        foldLabel.setVisible(false);
        foldLabel.setIcon(CommonIcons.arrowUpIcon);
        // TODO 暂不处理收起逻辑
        foldLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        foldLabel.setForeground(JBColor.BLUE);

        // 设置分割线
        bottomPane.setBorder(JBUI.Borders.customLine(CosyColor.BEST_ANSWER_BORDER_COLOR,1,0,0,0));

        // step1 处理点赞和回答的数据
        votePane.setVoteCount(codeDocContentDetail.getLikeCount());
        votePane.setAnswerCount(codeDocContentDetail.getCommentCount());
        votePane.setHasAccepted(codeDocContentDetail.getIsAccepted());
        votePane.setAuthorName(codeDocContentDetail.getAuthors());
        votePane.setLayoutStyle(1);
        // initUI is called only after every vote setter above has run, so this answer's counts,
        // acceptance flag and authors are already set when it runs.
        votePane.initUI();

        // step 获取结果数据
        String content = codeDocContentDetail.getContent();
        MarkdownPanel markdownPanel = new MarkdownPanel(project, basePane, content);

        // 设置背景色
        htmlPane.setBackground(CosyColor.BEST_ANSWER_BACKGROUND_COLOR);
        basePane.setBackground(CosyColor.BEST_ANSWER_BACKGROUND_COLOR);
        bottomPane.setBackground(CosyColor.BEST_ANSWER_BACKGROUND_COLOR);
        markdownPanel.setBackground(CosyColor.BEST_ANSWER_BACKGROUND_COLOR);
        // 修改 markdownPanel 内容的背景色
        for (Component childComponent : markdownPanel.getComponents()) {
            if (childComponent instanceof HtmlPanel) {
                childComponent.setBackground(CosyColor.BEST_ANSWER_BACKGROUND_COLOR);
            }
        }
        htmlPane.add(markdownPanel, BorderLayout.CENTER);
        htmlPane.updateUI();

        // 订阅语言切换通知
        messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER,
                (LanguageChangedNotifier) this::updateUiTexts);
    }

    @Override
    public int getPreferredWidth() {
        return 0;
    }

    @Override
    public int getPreferredHeight() {
        // Height follows basePane's current preferred size, so it covers the rendered markdown
        // plus the bottom bar.
        return basePane.getPreferredSize().height;
    }

    @Override
    public Component getComponent() {
        return this.basePane;
    }

    /**
     * Only the vote panel's texts are refreshed; the fold label keeps the text it got from the
     * resource bundle.
     */
    public void updateUiTexts() {
        // Update left labels
        votePane.updateUiTexts();
    }

    // 初始化界面组件
    private void $$$setupUI$$$() {
        JPanel rootPanel = new JPanel();
        basePane = rootPanel;
        // Three rows in one column with 10px side insets: row 0 receives htmlPane, row 1 the
        // bottom bar and row 2 a spacer.
        rootPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 10, 0, 10), -1, -1, false, false));
        rootPanel.add(new Spacer(), new GridConstraints(2, 0, 1, 1, 0, 2, 1, 6, null, null, null));
        JPanel bottomPanel = new JPanel();
        bottomPane = bottomPanel;
        // The bottom bar has one row of three cells: the vote panel, a spacer, and then the fold
        // label in the last column.
        bottomPanel.setLayout(new GridLayoutManager(1, 3, new Insets(8, 0, 8, 0), -1, -1, false, false));
        rootPanel.add(bottomPanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        VoteAcceptPanel votePanel = new VoteAcceptPanel();
        votePane = votePanel;
        bottomPanel.add(votePanel, new GridConstraints(0, 0, 1, 1, 0, 0, 3, 3, null, null, null));
        bottomPanel.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));
        JLabel label = new JLabel();
        foldLabel = label;
        // The text is read from the messageBundle resource bundle under fold.label.txt, and any
        // '&' mnemonic marker in it is processed.
        $$$loadLabelText$$$(label, ResourceBundle.getBundle("messageBundle").getString("fold.label.txt"));
        bottomPanel.add(label, new GridConstraints(0, 2, 1, 1, 8, 0, 0, 0, null, null, null));
        JPanel htmlPanel = new JPanel();
        htmlPane = htmlPanel;
        htmlPanel.setLayout(new BorderLayout(0, 0));
        rootPanel.add(htmlPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
    }

    public JComponent $$$getRootComponent$$$() {
        return basePane;
    }

    // 设置标签文本,'&' 后的第一个字符作为助记符
    private void $$$loadLabelText$$$(JLabel component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    // The index is taken from the output length, so it counts positions after
                    // earlier markers have been removed.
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
