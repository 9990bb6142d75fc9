/*
 * Shows a wrapping row of clickable tags, one per DisplayTask, with an optional trailing message.
 * Clicking a tag writes its chat task and a single text element into the shared GenerateInput and
 * logs a telemetry event. It then asks the parent chat panel to chat asynchronously with the
 * task's prompt. The preferred height follows the tag panel. A helper reports whether the first
 * tag starts a CODER_APPROVE step in an assistant session.
 */
package com.tordenix.intellij.qoder.ui.search.generate;

import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.qoder.chat.model.task.DisplayTask;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.cosy.ui.chat.BaseChatPanel;
import com.tordenix.intellij.qoder.ui.search.component.DisplayLabel;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.qoder.ui.search.model.ChatInputElement;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.tordenix.intellij.qoder.util.ChatTaskUtil;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.intellij.openapi.project.Project;
import com.intellij.util.ui.WrapLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class QuickAskPanel extends JPanel {
    private final JPanel questionTagPanel;
    private final Project project;
    private final BaseChatPanel parentComponent;


    /**
     * Each label keeps its DisplayTask as extra data plus its chat task. Every click handler
     * shares the one input object, so clicks change common state.
     */
    public QuickAskPanel(Project project, BaseChatPanel parentComponent, GenerateInput input, List<DisplayTask> displayTasks) {
        super(new BorderLayout());
        this.project = project;
        this.parentComponent = parentComponent;
        // Leading alignment with 8-pixel horizontal and vertical gaps; WrapLayout moves tags onto
        // new rows as the width shrinks.
        questionTagPanel = new JPanel(new WrapLayout(FlowLayout.LEADING, 8, 8));
        questionTagPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        add(questionTagPanel, BorderLayout.CENTER);
        this.setOpaque(false);
        questionTagPanel.setOpaque(false);
        for (DisplayTask displayTask : displayTasks) {
            String displayText = displayTask.getDisplayTextLocale();
            // Starts with the tool window background, the same colour mouseExited restores after a
            // hover.
            DisplayLabel label = new DisplayLabel(displayText, ColorUtil.getToolWindowBackgroundColor(), null);
            label.setExtraData(displayTask);
            label.setChatTask(displayTask.getChatTask());
            label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            registerTagAction(label, input);
            questionTagPanel.add(label);
        }
    }

    public QuickAskPanel(Project project, BaseChatPanel parentComponent, GenerateInput input, List<DisplayTask> displayTasks, String message) {
        this(project, parentComponent, input, displayTasks);
        JLabel messageLabel = new JLabel(message, SwingConstants.LEFT);
        messageLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        // Added after every tag, so the message is the last component and index 0 stays the first
        // tag whenever there is at least one task.
        questionTagPanel.add(messageLabel);
    }

    /**
     * Only the first component is checked. With no tasks but a message, index 0 is a plain JLabel,
     * so the result is false.
     */
    public boolean containsToolOperate2QuickPanel() {
        if (SessionTypeEnum.ASSISTANT.getType().equals(parentComponent.getSessionType())) {
            if (questionTagPanel != null && questionTagPanel.getComponentCount() > 0) {
                Component component = questionTagPanel.getComponent(0);
                if (component instanceof DisplayLabel) {
                    DisplayLabel displayLabel = (DisplayLabel) component;
                    if (displayLabel.getChatTask() != null && displayLabel.getChatTask().startsWith("CODER_APPROVE")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void registerTagAction(DisplayLabel label, GenerateInput input) {
        label.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Clicks do nothing without a project or input.
                if (project != null && input != null) {
                    // A label without a chat task leaves whatever task an earlier click placed on
                    // the shared input.
                    if (label.getChatTask() != null) {
                        input.setChatTask(label.getChatTask());
                    }
                    DisplayTask displayTask = (DisplayTask) label.getExtraData();
                    // One fresh id is given to both the telemetry event and the chat call, so the
                    // two can be matched.
                    String requestId = UUID.randomUUID().toString();
                    // Runs before the chat ask input below is replaced, but after the chat task
                    // update; input.getChatContext() must be non-null here.
                    TelemetryService.getInstance().telemetryChatTask(project, TrackEventTypeEnum.CHAT_TRIGGER_QUICK_ASK, requestId, input.getChatContext().getSessionId(), ChatTaskUtil.getQuickAskChatTask(input), input, parentComponent.getSessionTypeEnum().getTelemetryType());
                    ChatAskInput chatAskInput = new ChatAskInput();
                    List<ChatInputElement> elements = new ArrayList<>();
                    ChatInputElement textElement = new ChatInputElement();
                    elements.add(textElement);
                    textElement.setType("text");
                    textElement.setText(displayTask.getDisplayTextLocale());
                    chatAskInput.setChatInputElements(elements);
                    // Replaces any ask input left on the shared input by an earlier click with one
                    // text element holding the tag's localized text.
                    input.setChatAskInput(chatAskInput);
                    parentComponent.prepareAndAsynchronousChat(input, displayTask.getPrompt(), displayTask.getDisplayTextLocale(), requestId);
                }

            }

            public void mouseEntered(MouseEvent e) {
                // Hover highlight using the editor background; mouseExited undoes it.
                label.setBackground(ColorUtil.getEditorBackgroundColor());
            }

            public void mouseExited(MouseEvent e) {
                label.setBackground(ColorUtil.getToolWindowBackgroundColor());
            }
        });
    }

    /**
     * Keeps the width from this panel's own layout but takes the height from the tag panel, so the
     * panel is exactly as tall as the tag rows need.
     */
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        Dimension qaSize = this.questionTagPanel.getPreferredSize();
        return new Dimension(size.width, qaSize.height);
    }
}
