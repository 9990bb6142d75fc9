/*
 * Builds the inline chat's compact input box: a rounded outer panel holds a rounded,
 * editor-coloured input panel whose tag and operation rows are hidden, with a small send button to
 * the right of the text field. The send button sits in a null-layout panel, so updateSendLayout
 * must be called to give it bounds. setSendLabelStatus switches that button between disabled, send
 * and stop states, and its click handlers forward to the owning InlineChatPanel. The remaining
 * methods reset tags, editability and the placeholder text.
 */
package com.tordenix.intellij.cosy.ui.chat.inline;

import com.tordenix.intellij.cosy.ui.chat.BaseChatPanel;
import com.tordenix.intellij.qoder.ui.search.component.DisplayIcon;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.cosy.ui.search.generate.AskInputPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;
import com.intellij.util.ui.JBUI;

import icons.LingmaIcons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import lombok.Getter;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;

public class InlineChatInputPanel extends AskInputPanel {
    @Getter
    private DisplayIcon sendLabel;

    public InlineChatInputPanel(Project project, BaseChatPanel baseChatPanel, String sessionTab) {
        super(project, baseChatPanel, sessionTab);
        configBasePanel();
        this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    }

    /**
     * Wraps inputPanel in a rounded panel with 12 pixels of bottom space, so inputPanel must
     * already be built when this runs.
     */
    protected void configBasePanel() {
        this.basePanel = new RoundRectPanel(new BorderLayout(), 16);
        this.basePanel.setBorder(JBUI.Borders.emptyBottom(12));
        this.basePanel.setBackground(ColorUtil.getToolWindowBackgroundColor());
        this.add(this.basePanel, "Center");
        this.basePanel.add(this.inputPanel, "Center");
    }

    protected void configInputPanel() {
        // The anonymous subclass applies the editor background whatever colour is passed in, and
        // reapplies it when the colour scheme changes. As a result, theme updates cannot give the
        // box another colour.
        this.inputPanel = new RoundRectPanel(new BorderLayout(), 8) {
            public void setBackground(Color bg) {
                super.setBackground(ColorUtil.getEditorBackgroundColor());
            }

            public void refreshColor(EditorColorsScheme scheme, Color themeColor) {
                this.setBackground(ColorUtil.getEditorBackgroundColor());
            }
        };
        this.inputPanel.setBorder(JBUI.Borders.empty(4, 8));
        this.inputPanel.setBackground(ColorUtil.getEditorBackgroundColor());
        this.inputInternalPanel.setBackground(ColorUtil.getEditorBackgroundColor());
        this.inputInternalPanel.setBorder(JBUI.Borders.emptyTop(4));
        this.inputPanel.add(this.inputTagsPanel, "North");
        this.inputPanel.add(this.jbScrollPane, "Center");
        this.inputPanel.add(this.inputOperationPanel, "South");
        // Hiding the tag and operation rows leaves only the scrolling text area visible.
        this.inputTagsPanel.setVisible(false);
        this.inputOperationPanel.setVisible(false);
    }

    protected void buildInputInternalField() {
        super.buildInputInternalField();
        // With a null layout the send label gets no automatic position; it stays unplaced until
        // updateSendLayout sets its bounds. BorderLayout uses the preferred width of 22 for the
        // east slot and takes the height from the container.
        JPanel sendPanel = new JPanel(null) {
            public Dimension getPreferredSize() {
                return new Dimension(22, -1);
            }
        };
        sendPanel.setBackground(ColorUtil.getEditorBackgroundColor());
        this.sendLabel = new DisplayIcon(LingmaIcons.SendActiveIcon);
        sendPanel.add(this.sendLabel);
        this.inputInternalPanel.add(sendPanel, "East");
    }

    /**
     * Places the send button at x = 2, 8 pixels above the bottom of the scroll pane's preferred
     * height. When the text is taller than the scroll pane, the current scroll offset is added.
     * Example: a 60 scroll pane, a 20 button and 40 of text give a top of 60 - 20 - 8 = 32. With
     * 120 of text scrolled by 50, the top is 60 - 20 + 50 - 8 = 82.
     */
    public void updateSendLayout() {
        int textAreaHeight = this.chatTextArea.getPreferredSize().height;
        int sendBtnSize = this.sendLabel.getPreferredSize().height;
        int scrollBarHeight = this.jbScrollPane.getPreferredSize().height;
        int rightTop;
        if (textAreaHeight > scrollBarHeight) {
            rightTop = scrollBarHeight - sendBtnSize + this.jbScrollPane.getVerticalScrollBar().getValue() - 8;
        } else {
            rightTop = scrollBarHeight - sendBtnSize - 8;
        }

        this.sendLabel.setBounds(2, rightTop, sendBtnSize, sendBtnSize);
    }

    public void setSendLabelStatus(InlineChatButtonStateEnum status) {
        // Every mouse listener on the send label is removed first. Each call therefore leaves at
        // most the one click handler added below, and repeated calls don't stack handlers.
        MouseListener[] mouseListeners = this.sendLabel.getMouseListeners();
        for (MouseListener mouseListener : mouseListeners) {
            this.sendLabel.removeMouseListener(mouseListener);
        }
        switch (status) {
            // Both states disable the button and show the disabled icon with no tooltip. No click
            // handler is added.
            case INIT:
            case NEED_CONFIRM:
                this.sendLabel.setEnabled(false);
                this.sendLabel.setIcon(LingmaIcons.SendDisabledIcon);
                this.sendLabel.setToolTipText(null);
                return;
            // Only this state also enables sending in the operation panel. The click handler casts
            // the base chat panel to InlineChatPanel, so a panel of another type fails on click.
            case CAN_SEND:
                this.inputOperationPanel.setSendEnabled(true);
                this.sendLabel.setEnabled(true);
                this.sendLabel.setIcon(LingmaIcons.SendActiveIcon);
                this.sendLabel.setToolTipText(CosyBundle.message("inline.chat.send.tooltip"));
                this.sendLabel.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        ((InlineChatPanel) InlineChatInputPanel.this.chatInputContext.getBaseChatPanel()).sendButtonClicked();
                    }
                });
                return;
            // While an ask or an edit is running, the button shows a stop icon and a click calls
            // stopButtonClicked instead of sending.
            case WAIT_FOR_ASK_FINISH:
            case WAIT_FOR_EDIT_FINISH:
                this.sendLabel.setEnabled(true);
                this.sendLabel.setIcon(LingmaIcons.StopGrey20Icon);
                this.sendLabel.setToolTipText(CosyBundle.message("inline.chat.stop.tooltip"));
                this.sendLabel.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        ((InlineChatPanel) InlineChatInputPanel.this.chatInputContext.getBaseChatPanel()).stopButtonClicked();
                    }
                });
            default:
        }
    }

    /**
     * Runs only while no tags are attached. The chat counts as a first round only when a history
     * exists and has no ask/answer pairs, so a null history gets the continue placeholder.
     */
    public void setTextAreaPlaceholder() {
        if (CollectionUtils.isEmpty(this.getTags())) {
            this.inputTagsPanel.updateUiTexts();
            GenerateInput initInput = this.chatInputContext.getBaseChatPanel().getInitInput();
            boolean isFirstRoundChat = initInput.getChatHistory() != null && CollectionUtils.isEmpty(initInput.getChatHistory().getAskAnswerList());
            if (BooleanUtils.isTrue(isFirstRoundChat)) {
                this.chatTextArea.setPlaceholder(this.getNormalPlaceHolderBySessionTab(this.sessionTab));
            } else {
                this.chatTextArea.setPlaceholder(this.getContinuePlaceHolderBySessionTab(this.sessionTab));
            }
        }
    }

    /**
     * Removes every tag and re-runs the tags panel's initial setup, whatever list is passed in.
     */
    public void clearTagsAfterSend(List<ChatContextTag> tags) {
        this.inputTagsPanel.removeAllTags();
        this.inputTagsPanel.initTags();
    }

    public void setInputTextAreaEditable(boolean editable) {
        this.chatTextArea.setEditable(editable);
    }

    /**
     * Both placeholder helpers return a fixed bundle message for any session tab.
     */
    private String getNormalPlaceHolderBySessionTab(String sessionTab) {
        return CosyBundle.message("inline.chat.placeholder.normal.text");
    }

    private String getContinuePlaceHolderBySessionTab(String sessionTab) {
        return CosyBundle.message("inline.chat.placeholder.continue.text");
    }
}
