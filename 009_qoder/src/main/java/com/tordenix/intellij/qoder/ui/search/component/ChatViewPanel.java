/*
 * Stacks three chat side panels in a BorderLayout on the editor background with 4px of top
 * padding. The message queue sits on top, the to-do view in the middle and the working-space panel
 * at the bottom.
 */
package com.tordenix.intellij.qoder.ui.search.component;

import com.tordenix.intellij.cosy.ui.search.component.WorkingSpacePanel;
import com.tordenix.intellij.cosy.ui.chat.BaseChatPanel;
import com.tordenix.intellij.cosy.ui.chat.ChatMessageQueuePanel;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.intellij.openapi.project.Project;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.util.Collections;

import javax.swing.JPanel;

import lombok.Getter;

/**
 * <p>
 * chat view
 */
public class ChatViewPanel extends JPanel {

    private final Project project;

    @Getter
    private final TodoViewPanel todoViewPanel;

    @Getter
    private final WorkingSpacePanel workingSpacePanel;

    @Getter
    final ChatMessageQueuePanel messageQueuePanel;

    public ChatViewPanel(Project project, BaseChatPanel chatPanel) {
        super(new BorderLayout());
        this.project = project;
        // The to-do view is created with an empty string and the queue with an empty list.
        this.todoViewPanel = new TodoViewPanel(project, "");
        this.workingSpacePanel = new WorkingSpacePanel(project, chatPanel);
        this.messageQueuePanel = new ChatMessageQueuePanel(project, Collections.emptyList());
        this.setBackground(ColorUtil.getEditorBackgroundColor());
        this.setBorder(JBUI.Borders.emptyTop(4));

        this.add(messageQueuePanel, BorderLayout.NORTH);
        this.add(todoViewPanel, BorderLayout.CENTER);
        this.add(workingSpacePanel, BorderLayout.SOUTH);
    }

    /**
     * Hides the to-do and working-space panels and empties the queue. Nothing is removed from the
     * layout, so setVisible(true) brings the panels back.
     */
    public void clear() {
        this.todoViewPanel.setVisible(false);
        this.workingSpacePanel.setVisible(false);
        messageQueuePanel.clearMessage();
    }
}
