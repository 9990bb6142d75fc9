/*
 * Ends a chat request. It finds the request's project in application user-data maps and tells the
 * UI the stream stopped, on the topic that matches the request's session type. It then drops the
 * request from the project and answering maps. Four topics are used: developer, assistant, inline
 * chat, and a general one for any other or missing type. Only the inline path adds the full answer
 * to the extra map, and the general path always passes an empty map.
 */
package com.tordenix.intellij.cosy.chat.processor;

import com.tordenix.intellij.cosy.constants.CosyKey;
import com.tordenix.intellij.cosy.core.lsp.model.params.ChatFinishParams;
import com.tordenix.intellij.cosy.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.topic.AiAssistantGenerateStreamStopNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.AiDeveloperGenerateStreamStopNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.GenerateStreamStopNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.InlineChatStreamStopNotifier;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.SwingUtilities;

public class ChatFinishProcessor {

    private static final Logger log = Logger.getInstance(ChatFinishProcessor.class);

    private ChatFinishParams chatFinishParams;

    public ChatFinishProcessor(ChatFinishParams chatFinishParams) {
        this.chatFinishParams = chatFinishParams;
    }

    /**
     * Returns false for a null params object, request id or session id, or when no project is
     * recorded. Otherwise it returns true, even if the UI notification threw, because that
     * exception is only logged.
     */
    public Boolean finish() {
        if (chatFinishParams == null || chatFinishParams.getRequestId() == null || chatFinishParams.getSessionId() == null) {
            log.error("Chat answer params contain null.");
            return false;
        }
        Project project = Objects.requireNonNull(ApplicationManager.getApplication()
                .getUserData(CosyKey.REQUEST_TO_PROJECT)).get(chatFinishParams.getRequestId());
        // With no project, the request's entries in the project and answering maps are still
        // removed, so later answer chunks for it fail the answering check in ChatAnswerProcessor.
        if (project == null) {
            // 取消 request 映射
            Objects.requireNonNull(ApplicationManager.getApplication()
                    .getUserData(CosyKey.REQUEST_TO_PROJECT)).remove(chatFinishParams.getRequestId());
            Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING))
                    .remove(chatFinishParams.getRequestId());
            log.warn("Cannot find project in chat finish processor by request_id " + chatFinishParams.getRequestId());
            return false;
        }
        //状态更新结构,通知界面展示
        try {
            String sessionType = Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_SESSION_TYPE))
                    .get(chatFinishParams.getRequestId());
            if (SessionTypeEnum.DEVELOPER.getType().equals(sessionType)) {
                // invokeAndWait blocks until the listeners finish on the event thread, so the map
                // removal below happens only after the UI has handled the stop. Calling this on
                // the event thread itself throws an Error, which the Exception catch below does
                // not handle.
                SwingUtilities.invokeAndWait(() -> {
                    AiDeveloperGenerateStreamStopNotifier generateStreamStopNotifier = project.getMessageBus()
                            .syncPublisher(AiDeveloperGenerateStreamStopNotifier.AI_DEVELOPER_GENERATE_STREAM_STOP_NOTIFICATION);
                    generateStreamStopNotifier.stop(chatFinishParams.getRequestId(), chatFinishParams.getSessionId()
                            , chatFinishParams.getStatusCode(), chatFinishParams.getReason(), chatFinishParams.getExtra());
                });
            } else if (SessionTypeEnum.ASSISTANT.getType().equals(sessionType)) {
                SwingUtilities.invokeAndWait(() -> {
                    AiAssistantGenerateStreamStopNotifier generateStreamStopNotifier = project.getMessageBus()
                            .syncPublisher(AiAssistantGenerateStreamStopNotifier.AI_ASSISTANT_GENERATE_STREAM_STOP_NOTIFICATION);
                    generateStreamStopNotifier.stop(chatFinishParams.getRequestId(), chatFinishParams.getSessionId()
                            , chatFinishParams.getStatusCode(), chatFinishParams.getReason(), chatFinishParams.getExtra());
                });
            } else if (SessionTypeEnum.INLINE.getType().equals(sessionType)) {
                // The params object is changed in place. A null extra map is replaced with a new
                // HashMap before the full answer is stored under the key fullAnswer. For example,
                // extra null and fullAnswer "abc" gives {fullAnswer=abc}.
                if (null != chatFinishParams.getFullAnswer()) {
                    if (null == chatFinishParams.getExtra()) {
                        chatFinishParams.setExtra(new HashMap<>());
                    }
                    chatFinishParams.getExtra().put("fullAnswer", chatFinishParams.getFullAnswer());
                }
                SwingUtilities.invokeAndWait(() -> {
                    InlineChatStreamStopNotifier inlineChatStreamStopNotifier = project.getMessageBus()
                            .syncPublisher(InlineChatStreamStopNotifier.INLINE_CHAT_GENERATE_STREAM_STOP_NOTIFICATION);
                    inlineChatStreamStopNotifier.stop(chatFinishParams.getRequestId(), chatFinishParams.getSessionId()
                            , chatFinishParams.getStatusCode(), chatFinishParams.getReason(), chatFinishParams.getExtra());
                });
            } else {
                SwingUtilities.invokeAndWait(() -> {
                    GenerateStreamStopNotifier generateStreamStopNotifier = project.getMessageBus()
                            .syncPublisher(GenerateStreamStopNotifier.GENERATE_STREAM_STOP_NOTIFICATION);
                    generateStreamStopNotifier.stop(chatFinishParams.getRequestId(), chatFinishParams.getSessionId()
                            , chatFinishParams.getStatusCode(), chatFinishParams.getReason(), Collections.emptyMap());
                });
            }
        } catch (Exception e) {
            log.error("finish error: " + e.getMessage(), e);
        }
        // 取消 request 映射
        Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT))
                .remove(chatFinishParams.getRequestId());
        Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING))
                .remove(chatFinishParams.getRequestId());
        return true;
    }
}
