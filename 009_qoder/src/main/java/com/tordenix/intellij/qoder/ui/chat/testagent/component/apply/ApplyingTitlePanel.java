/*
 * Stacks a title label above a markdown panel that shows a fixed apply statement. The title
 * formats the size of the parent component's file list into a single-file message for 0 or 1 files
 * and a multiple-files message otherwise. updateTitleLabel is public so the title can be refreshed
 * after the file list changes. It reads the list on each call and keeps no count of its own.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.apply;

import com.tordenix.intellij.qoder.ui.search.component.markdown.MarkdownStreamPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ApplyingTitlePanel extends JPanel {
    private ApplyingStageComponent parentComponent;

    private JLabel applyTitleLabel;

    private MarkdownStreamPanel applyMarkdownPanel;

    public ApplyingTitlePanel(ApplyingStageComponent parentComponent) {
        this.parentComponent = parentComponent;
        this.setup();
    }

    private void setup() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBackground(ColorUtil.getChatCardChildBackgroundColor());

        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new BorderLayout());
        titlePanel.setOpaque(false);
        titlePanel.setBorder(BorderFactory.createEmptyBorder(0, 12, 12, 0));

        applyTitleLabel = new JLabel();
        applyTitleLabel.setFont(applyTitleLabel.getFont().deriveFont(14f));
        updateTitleLabel();
        titlePanel.add(applyTitleLabel);

        // The markdown panel takes this panel and the stage panel's parent answer panel as its
        // owners.
        applyMarkdownPanel = new MarkdownStreamPanel(parentComponent.getProject(), this, parentComponent.getChatStagePanel().getParentAnswerPanel());
        applyMarkdownPanel.append(CosyBundle.message("test.agent.apply.statement"), false);

        add(titlePanel);
        add(applyMarkdownPanel);
    }

    public void updateTitleLabel() {
        // A list of 0 or 1 files uses the single-file message, and the count is still formatted
        // into it.
        if (parentComponent.getFileList().size() <= 1) {
            applyTitleLabel.setText(String.format(CosyBundle.message("test.agent.apply.single.file.title"), parentComponent.getFileList().size()));
        } else {
            applyTitleLabel.setText(String.format(CosyBundle.message("test.agent.apply.multiple.files.title"), parentComponent.getFileList().size()));
        }
    }

}
