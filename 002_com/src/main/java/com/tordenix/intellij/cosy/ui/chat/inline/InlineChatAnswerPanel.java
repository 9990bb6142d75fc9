/*
 * Shows one answer in the inline chat. It keeps the inherited answer panel but swaps its layout
 * for a compact one: an avatar label column on the west, and a content column in which northPanel
 * stacks progress widgets above a streaming markdown area. The constructor lets the superclass
 * build its parts and then rearranges them, so cosyLabel, basePanel and contentPanel must all
 * exist once the super constructor returns. Step updates and thinking updates each add their
 * widget to northPanel lazily, so the widgets appear in the order they are first created.
 */
package com.tordenix.intellij.cosy.ui.chat.inline;

import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatStep;
import com.tordenix.intellij.cosy.ui.chat.BaseChatPanel;
import com.tordenix.intellij.qoder.ui.search.component.chat.ChatStagePanel;
import com.tordenix.intellij.qoder.ui.search.component.markdown.MarkdownStreamPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ChatStepEnum;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.generate.GenerateAnswerPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.util.ui.JBUI;

import icons.LingmaIcons;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class InlineChatAnswerPanel extends GenerateAnswerPanel {
    protected JPanel cosyLabelPanel;
    protected JLabel chatThinkingLabel;
    public InlineChatAnswerPanel(Project project,
                                 BaseChatPanel generateContentForm,
                                 JComponent parentComponent,
                                 String chatTask, ChatAskInput chatAskInput,
                                 SessionTypeEnum sessionType) {
        super(project, generateContentForm, parentComponent, chatTask, chatAskInput, sessionType);
        configInlineChatAnswerPanelUI();
    }

    /**
     * The empty body means the inherited listener setup step does nothing for this panel.
     */
    @Override
    protected void configGoodBadCopyListener() {

    }

    /**
     * northPanel sits in BorderLayout.NORTH and later receives the step panel and the thinking
     * label. The markdown stream fills the centre and takes the parent component's background.
     */
    @Override
    protected void configContentPanel(JComponent parentComponent) {
        this.contentPanel = new JPanel(new BorderLayout());
        this.contentPanel.setBorder(JBUI.Borders.emptyTop(1));
        this.markdownPanel = new MarkdownStreamPanel(project, parentComponent, this, 0, new VerticalFlowLayout(VerticalFlowLayout.MIDDLE, 0, 0, true, false), parentComponent.getBackground());
        this.markdownPanel.setOpaque(true);
        this.northPanel = new JPanel(new VerticalFlowLayout(0, 0, 0, true, false));
        this.contentPanel.add(this.northPanel, BorderLayout.NORTH);
        this.contentPanel.add(this.markdownPanel, BorderLayout.CENTER);
    }

    /**
     * The avatar label gets its own BorderLayout panel at NORTH, so it stays top-aligned instead
     * of stretching to the answer's height.
     */
    private void configInlineChatAnswerPanelUI() {
        this.cosyLabel.setText("");
        this.cosyLabel.setBackground(ColorUtil.getToolWindowBackgroundColor());
        this.cosyLabelPanel = new JPanel(new BorderLayout());
        this.cosyLabelPanel.add(this.cosyLabel, BorderLayout.NORTH);
        this.cosyLabelPanel.setBackground(ColorUtil.getToolWindowBackgroundColor());
        this.basePanel.setLayout(new BorderLayout());
        this.basePanel.setBackground(ColorUtil.getToolWindowBackgroundColor());
        this.basePanel.add(this.cosyLabelPanel, BorderLayout.WEST);
        this.basePanel.add(this.contentPanel, BorderLayout.CENTER);
    }

    @Override
    public void showGenerateStatePanel() {
    }

    /**
     * Returns a listener with no handlers, so mouse events on the base panel trigger nothing.
     */
    @Override
    protected MouseAdapter getBasePanelMouseAdapter(JComponent cp) {
        return new MouseAdapter() {
        };
    }

    /**
     * An END step with no step panel yet is ignored. Otherwise it shows the reference panel, hides
     * the step panel and clears its steps. Any other step creates the step panel on first use,
     * except START, which never creates it. For example, START followed by a tool step creates the
     * panel on the second call.
     */
    public void addOrUpdateStep(ChatStep stepItem, boolean isRecoverSession) {
        if (ChatStepEnum.END.getKey().equals(stepItem.getStep())) {
            if (this.chatStagePanel == null) {
                return;
            }
            this.showReferencePanel(ColorUtil.getChatCardChildBackgroundColor(), ColorUtil.getToolWindowBackgroundColor());
            if (this.chatStagePanel != null) {
                this.chatStagePanel.setVisible(false);
                this.chatStagePanel.clearStepsAfterStepEnd();
            }
        } else {
            if (this.chatStagePanel == null) {
                if (ChatStepEnum.START.getKey().equals(stepItem.getStep())) {
                    return;
                }

                this.chatStagePanel = new ChatStagePanel(project, this, new VerticalFlowLayout(0, 0, 0, true, true), ColorUtil.getToolWindowBackgroundColor());
                this.northPanel.add(this.chatStagePanel);
            }
            if (this.chatStagePanel != null) {
                this.chatStagePanel.setVisible(true);
                this.chatStagePanel.addOrUpdateStepWithBorder(this.project, stepItem, isRecoverSession, ColorUtil.getToolWindowBackgroundColor(), JBUI.Borders.empty(0, 12, 8, 0));
            }
        }
        // Revalidate and repaint, because the panel may have just been added or hidden, or had its
        // steps changed.
        if (this.chatStagePanel != null) {
            this.chatStagePanel.revalidate();
            this.chatStagePanel.repaint();
        }
    }


    /**
     * The label is created with a loading icon on the first call, and its text is set only then. A
     * later call with isDone set swaps in the success icon, and nothing here switches it back.
     */
    public void updateThinkingPanel(String text, boolean isDone, boolean isRecoverSession, Long thinkTime) {
        if (this.chatThinkingLabel == null) {
            this.chatThinkingLabel = new JLabel();
            this.chatThinkingLabel.setIcon(LingmaIcons.StatusBarLoadingIcon);
            this.chatThinkingLabel.setText(CosyBundle.message("chat.answer.deep.thinking.label"));
            this.chatThinkingLabel.setBorder(BorderFactory.createEmptyBorder(0, 12, 12, 0));
            this.northPanel.add(this.chatThinkingLabel);
        }
        if (isDone) {
            this.chatThinkingLabel.setIcon(LingmaIcons.SuccessGreenIcon);
        }
        this.northPanel.revalidate();
        this.northPanel.repaint();
    }
}
