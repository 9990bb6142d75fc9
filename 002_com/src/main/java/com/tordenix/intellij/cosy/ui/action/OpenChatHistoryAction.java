/*
 * Asks the chat UI to show its history by publishing an event on the project message bus.
 * Subscribers to OPEN_CHAT_HISTORY_NOTIFIER do the actual opening.
 */
package com.tordenix.intellij.cosy.ui.action;

import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.ui.search.topic.OpenChatHistoryNotifier;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class OpenChatHistoryAction extends AnAction implements DumbAware, UpdateInBackground {

    private static Logger log = Logger.getInstance(OpenChatHistoryAction.class);

    @Override
    public void actionPerformed(@NotNull final AnActionEvent anActionEvent) {
        Project project = anActionEvent.getProject();
        // Without a project there is no message bus to publish on, so the click is logged and
        // dropped.
        if (project == null) {
            log.warn("project is null, not act OpenChatHistoryAction");
            return;
        }
        // syncPublisher delivers the call to the subscribers before openChatHistory returns.
        OpenChatHistoryNotifier publisher = project.getMessageBus().syncPublisher(OpenChatHistoryNotifier.OPEN_CHAT_HISTORY_NOTIFIER);
        publisher.openChatHistory();
    }

    @Override
    public void update(@NotNull final AnActionEvent e) {
        String text = CosyBundle.message("main.toolbar.btn.chat.history");
        // Only the label is set; enablement is left as the platform default.
        e.getPresentation().setText(text);
    }
}
