/*
 * Delivers one streamed chat answer chunk to the UI of the project that made the request. Using
 * the request id, it looks up the project and the session type in application-level maps keyed by
 * request id, checks that the request is still answering and refreshes its answering status. It
 * then pushes the text synchronously on the Swing event thread, through either the inline-chat
 * topic or the general stream topic. If the project lookup passes, the request id is removed from
 * the answer-list map whether or not the push succeeds.
 */
package com.tordenix.intellij.cosy.chat.processor;

import com.tordenix.intellij.cosy.constants.CosyKey;
import com.tordenix.intellij.cosy.core.lsp.model.params.ChatAnswerParams;
import com.tordenix.intellij.cosy.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.topic.ChatFilteredNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.GenerateStreamPushNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.InlineChatStreamPushNotifier;
import com.tordenix.intellij.cosy.util.ChatSessionUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.Objects;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.BooleanUtils;

public class ChatAnswerProcessor {
    private final static Logger log = Logger.getInstance(ChatAnswerProcessor.class);
    private final ChatAnswerParams chatAnswerParams;

    public ChatAnswerProcessor(ChatAnswerParams chatAnswerParams) {
        this.chatAnswerParams = chatAnswerParams;
    }

    /**
     * Returns false on bad input, an unknown project, a finished request or a push failure, and
     * true only after the message bus push completes.
     */
    public Boolean updateAnswer() {
        // Text and overwrite are required, but requestId is not checked here. A null id falls
        // through to the map lookups.
        if (chatAnswerParams == null || chatAnswerParams.getText() == null || chatAnswerParams.getOverwrite() == null) {
            log.error("Chat answer params contain null.");
            return false;
        }
        // requireNonNull throws NullPointerException if the application has no REQUEST_TO_PROJECT
        // map registered, instead of returning false.
        Project project = Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).get(chatAnswerParams.getRequestId());
        if (project == null) {
            log.debug("Cannot find project in chat answer processor by request_id " + chatAnswerParams.getRequestId());
            return false;
        }
        // Chunks that arrive after the request stops answering are dropped.
        if (!ChatSessionUtil.isRequestAnswering(chatAnswerParams.getRequestId())) {
            log.warn("request " + chatAnswerParams.getRequestId() + " is finished, ignore the answer");
            return false;
        }
        // A filtered answer triggers the filtered notification and then still goes on to push the
        // text below.
        if (BooleanUtils.isTrue(chatAnswerParams.getIsFiltered())) {
            ChatFilteredNotifier chatFilteredNotifier = project.getMessageBus().syncPublisher(ChatFilteredNotifier.CHAT_FILTERED_NOTIFICATION);
            chatFilteredNotifier.showChatFilteredMessage(chatAnswerParams.getRequestId());
        }
        // Refreshes the answering status before the push, so the request stays marked as answering
        // while chunks keep arriving.
        ChatSessionUtil.updateAnsweringStatus(chatAnswerParams.getRequestId());
        String sessionType = Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_SESSION_TYPE)).get(chatAnswerParams.getRequestId());
        try {
            // Only an exact match with the INLINE type goes to the inline topic. Any other value,
            // including a null session type, uses the general stream topic.
            if (SessionTypeEnum.INLINE.getType().equals(sessionType)) {
                // invokeAndWait blocks this thread until the listeners finish on the event
                // dispatch thread. It throws if called from that thread itself, so this method has
                // to run off it.
                SwingUtilities.invokeAndWait(() -> project.getMessageBus().syncPublisher(InlineChatStreamPushNotifier.INLINE_CHAT_GENERATE_STREAM_PUSH_NOTIFICATION)
                    .push(chatAnswerParams.getRequestId(), chatAnswerParams.getSessionId(),
                        chatAnswerParams.getText(), chatAnswerParams.getOverwrite(),
                        false, chatAnswerParams.getIntentionType(), chatAnswerParams.getSessionType())
                );
            } else {
                SwingUtilities.invokeAndWait(() -> project.getMessageBus().syncPublisher(GenerateStreamPushNotifier.GENERATE_STREAM_PUSH_NOTIFICATION)
                    .push(chatAnswerParams.getRequestId(), chatAnswerParams.getSessionId(),
                        chatAnswerParams.getText(), chatAnswerParams.getOverwrite(), false,
                        chatAnswerParams.getIntentionType(), chatAnswerParams.getSessionType())
                );
            }
        } catch (Exception e) {
            // Interruption or a listener exception wrapped in InvocationTargetException ends up
            // here and gives false.
            log.warn("send message for updating answer error", e);
            return false;
        } finally {
            // This removal runs after both a successful and a failed push, but the early returns
            // above skip it.
            Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_ANSWER_LIST))
                .remove(chatAnswerParams.getRequestId());
        }
        return true;
    }
}
