/*
 * Wraps a ChatQueuedPanel built from queue parameters as a MarkdownComponent, so
 * MarkdownStreamPanel can place queued-message entries among its rendered blocks.
 */
package com.tordenix.intellij.qoder.ui.search.component.markdown;

import com.tordenix.intellij.qoder.core.lsp.model.params.ChatQueueParams;
import com.tordenix.intellij.qoder.ui.search.component.ChatQueuedPanel;
import com.intellij.openapi.project.Project;

import java.awt.Component;

public class QueuedComponent implements MarkdownComponent {

    private final ChatQueuedPanel chatQueuedPanel;

    public QueuedComponent(Project project, ChatQueueParams queuedInfo) {
        this.chatQueuedPanel = new ChatQueuedPanel(project, queuedInfo);
    }

    /**
     * Queued entries are fixed when built; streamed text, language and completion updates are
     * ignored.
     */
    @Override
    public void updateText(String text, String language, boolean isCompleted) {

    }

    @Override
    public Component getComponent() {
        return chatQueuedPanel;
    }
}
