/*
 * Action that asks the project's chat UI to open its history by publishing on the project message
 * bus. Listeners subscribed to the history topic do the actual work, and the label comes from the
 * resource bundle.
 */
package com.tordenix.intellij.qoder.ui.action;

import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.topic.OpenChatHistoryNotifier;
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
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        Project project = anActionEvent.getProject();

        // Without a project there is no message bus to publish on, so the call is logged and
        // dropped.
        if (project == null) {
            log.warn("project is null, not act OpenChatHistoryAction");
            return;
        }

        // syncPublisher delivers to every subscriber on this thread before openChatHistory
        // returns.
        OpenChatHistoryNotifier notifier = project.getMessageBus()
                .syncPublisher(OpenChatHistoryNotifier.OPEN_CHAT_HISTORY_NOTIFIER);
        notifier.openChatHistory();
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        String text = CosyBundle.message("main.toolbar.btn.chat.history");
        e.getPresentation().setText(text);
    }
}
