/*
 * Handles one streamed chunk of a chat answer for a request id. It finds the request's project,
 * drops chunks for requests no longer marked as answering, and pushes the text to the UI over the
 * project message bus. Shared state lives in application user-data maps keyed by request id:
 * project, answering flag, session type and answer list. These maps must already be registered,
 * since each lookup goes through Objects.requireNonNull. The session type picks either the
 * inline-chat topic or the general generation topic.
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

import java.util.Map;
import java.util.Objects;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.BooleanUtils;

public class ChatAnswerProcessor {

    private static final Logger log = Logger.getInstance(ChatAnswerProcessor.class);

    private final ChatAnswerParams chatAnswerParams;

    public ChatAnswerProcessor(ChatAnswerParams chatAnswerParams) {
        this.chatAnswerParams = chatAnswerParams;
    }

    /**
     * Returns true only after the push has run on the event thread. It returns false when the
     * params, text or overwrite flag is null, when no project is known, when the request has
     * finished, or when the push fails. It blocks on SwingUtilities.invokeAndWait, so it must not
     * be called on the event dispatch thread, where that call throws an Error.
     */
    public Boolean updateAnswer() {
        if (chatAnswerParams == null || chatAnswerParams.getText() == null || chatAnswerParams.getOverwrite() == null) {
            log.error("Chat answer params contain null.");
            return false;
        }
        Project project = Objects.requireNonNull(ApplicationManager.getApplication()
                .getUserData(CosyKey.REQUEST_TO_PROJECT)).get(chatAnswerParams.getRequestId());
        if (project == null) {
            log.debug("Cannot find project in chat answer processor by request_id " + chatAnswerParams.getRequestId());
            return false;
        }
        // A request missing from the answering map is treated as finished. A filtered answer still
        // shows the filtered warning and is then pushed like any other chunk.
        if (Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING))
                .containsKey(chatAnswerParams.getRequestId())) {
            //弹出danger信息提示
            if (BooleanUtils.isTrue(chatAnswerParams.getIsFiltered())) {
                ChatFilteredNotifier chatFilteredNotifier = project.getMessageBus().syncPublisher(ChatFilteredNotifier.CHAT_FILTERED_NOTIFICATION);
                chatFilteredNotifier.showChatFilteredMessage(chatAnswerParams.getRequestId());
            }
        } else {
            log.warn("request " + chatAnswerParams.getRequestId() + " is finished, ignore the answer");
            return false;
        }
        ChatSessionUtil.updateAnsweringStatus(chatAnswerParams.getRequestId());
        String sessionType = Objects.requireNonNull(ApplicationManager.getApplication()
                .getUserData(CosyKey.REQUEST_TO_SESSION_TYPE)).get(chatAnswerParams.getRequestId());
        //状态更新结构,通知界面展示
        try {
            // Any session type other than inline goes to the general generation topic, including
            // null when no type was recorded.
            if (SessionTypeEnum.INLINE.getType().equals(sessionType)) {
                SwingUtilities.invokeAndWait(() -> {
                    InlineChatStreamPushNotifier inlineStreamPushNotifier = project.getMessageBus()
                            .syncPublisher(InlineChatStreamPushNotifier.INLINE_CHAT_GENERATE_STREAM_PUSH_NOTIFICATION);
                    inlineStreamPushNotifier.push(chatAnswerParams.getRequestId(), chatAnswerParams.getSessionId(), chatAnswerParams.getText(), chatAnswerParams.getOverwrite(), false
                            , chatAnswerParams.getIntentionType(), chatAnswerParams.getSessionType());
                });
            } else {
                SwingUtilities.invokeAndWait(() -> {
                    GenerateStreamPushNotifier pushNotifier = project.getMessageBus()
                            .syncPublisher(GenerateStreamPushNotifier.GENERATE_STREAM_PUSH_NOTIFICATION);
                    pushNotifier.push(chatAnswerParams.getRequestId(), chatAnswerParams.getSessionId(), chatAnswerParams.getText(), chatAnswerParams.getOverwrite(), false,
                            chatAnswerParams.getIntentionType(), chatAnswerParams.getSessionType());
                });
            }
        } catch (Exception e) {
            log.warn("send message for updating answer error", e);
            return false;
        } finally {
            // Runs whether the push succeeded or failed, so the request's answer-list entry is
            // cleared after every push attempt.
            Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_ANSWER_LIST)).remove(chatAnswerParams.getRequestId());
        }
        return true;
    }

}
