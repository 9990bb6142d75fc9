/*
 * Handles the notice that a chat request's security filter timed out by telling the request's
 * project, on the Swing event thread, through a message-bus topic. The project is found by request
 * id in an application-wide map; when it is gone, the request's entries are cleared so later
 * answers for it are ignored.
 */
package com.tordenix.intellij.qoder.chat.processor;

import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.qoder.core.lsp.model.params.ChatFilterTimeoutParams;
import com.tordenix.intellij.qoder.ui.search.topic.SecurityFilterTimeoutNotifier;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.Objects;

import javax.swing.SwingUtilities;

public class ChatFilterTimeoutProcessor {

    private static final Logger log = Logger.getInstance(ChatFilterTimeoutProcessor.class);

    private ChatFilterTimeoutParams chatFilterTimeoutParams;

    public ChatFilterTimeoutProcessor(ChatFilterTimeoutParams chatFilterTimeoutParams) {
        this.chatFilterTimeoutParams = chatFilterTimeoutParams;
    }

    public Boolean timeout() {
        log.info("received filter timeout");
        // Session id is required even though only the request id is published.
        if (null != chatFilterTimeoutParams && null != chatFilterTimeoutParams.getRequestId()
                && null != chatFilterTimeoutParams.getSessionId()) {
            Project project = Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).get(chatFilterTimeoutParams.getRequestId());
            if (project == null) {
                // Clearing the answering entry makes later answer chunks for this request return
                // false in ChatAnswerProcessor.
                Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).remove(chatFilterTimeoutParams.getRequestId());
                Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING)).remove(chatFilterTimeoutParams.getRequestId());
                log.warn("Cannot find project in chat filter timeout processor by request_id " + chatFilterTimeoutParams.getRequestId());
                return false;
            }
            try {
                SwingUtilities.invokeAndWait(() -> {
                    SecurityFilterTimeoutNotifier securityFilterTimeoutNotifier =
                            project.getMessageBus().syncPublisher(SecurityFilterTimeoutNotifier.SECURITY_FILTER_TIMEOUT_NOTIFICATION);
                    securityFilterTimeoutNotifier.securityFilterTimeout(chatFilterTimeoutParams.getRequestId());
                });
            } catch (Exception e) {
                // A failure while publishing is only printed to standard error; the method still
                // returns true and leaves the maps untouched.
                e.printStackTrace();
            }
            return true;
        } else {
            log.error("Chat filter timeout params contain null.");
            return false;
        }
    }
}
