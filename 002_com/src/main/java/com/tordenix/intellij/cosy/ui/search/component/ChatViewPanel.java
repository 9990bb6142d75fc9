package com.tordenix.intellij.cosy.ui.search.component;

import com.tordenix.intellij.cosy.ui.chat.BaseChatPanel;
import com.tordenix.intellij.cosy.ui.chat.ChatMessageQueuePanel;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.intellij.openapi.project.Project;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.util.Collections;

import javax.swing.JPanel;

import lombok.Getter;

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

        this.todoViewPanel = new TodoViewPanel(project, "");
        this.workingSpacePanel = new WorkingSpacePanel(project, chatPanel);
        this.messageQueuePanel = new ChatMessageQueuePanel(project, Collections.emptyList());
        setBackground(ColorUtil.getEditorBackgroundColor());
        setBorder(JBUI.Borders.emptyTop(4));

        // stacked vertically: message queue, todo list, working space
        add(messageQueuePanel, BorderLayout.NORTH);
        add(todoViewPanel, BorderLayout.CENTER);
        add(workingSpacePanel, BorderLayout.SOUTH);
    }

    public void clear() {
        this.todoViewPanel.setVisible(false);
        this.workingSpacePanel.setVisible(false);
        this.messageQueuePanel.clearMessage();
    }
}
