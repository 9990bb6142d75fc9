/*
 * Handles one streamed thinking fragment for a chat request. It first checks that the request is
 * still answering and mapped to a project. It then appends the fragment to a per-request list kept
 * in application user data and rebuilds the full thinking text in timestamp order. The text is
 * published on the project's message bus, using the inline or the regular chat topic, and the
 * method blocks until the event dispatch thread has delivered it. A static lock guards lazy
 * creation of the shared map and the list lookup, and a DONE step drops the request's list
 * afterwards.
 */
package com.tordenix.intellij.cosy.chat.processor;

import com.tordenix.intellij.cosy.constants.CosyKey;
import com.tordenix.intellij.cosy.core.lsp.model.params.ChatThinkingParams;
import com.tordenix.intellij.cosy.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.topic.ChatThinkingStreamPushNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.InlineChatThinkingStreamPushNotifier;
import com.tordenix.intellij.cosy.util.ChatSessionUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

public class ChatThinkingProcessor {
    private static final Logger log = Logger.getInstance(ChatThinkingProcessor.class);
    /**
     * Static, so it is shared by every instance; it serializes lazy creation of the shared map so
     * two first fragments cannot each install their own map and lose entries.
     */
    private static Lock lock = new ReentrantLock();
    private ChatThinkingParams chatThinkingParams;

    public ChatThinkingProcessor(ChatThinkingParams chatThinkingParams) {
        this.chatThinkingParams = chatThinkingParams;
    }

    /**
     * Returns true only when the publish completed; returns false for null params, a finished
     * request, an unknown project or a failed publish.
     */
    public Boolean updateThinking() {
        if (chatThinkingParams == null) {
            log.error("Chat thinking params contain null.");
            return false;
        }
        if (!ChatSessionUtil.isRequestAnswering(chatThinkingParams.getRequestId())) {
            log.warn("request " + chatThinkingParams.getRequestId() + " is finished, ignore the thinking message. sessionId="
                    + chatThinkingParams.getSessionId() + ", step=" + chatThinkingParams.getStep());
            return false;
        }
        // requireNonNull throws a NullPointerException, which is not caught here, if the
        // request-to-project map was never stored.
        Project project = Objects.requireNonNull(ApplicationManager.getApplication()
                .getUserData(CosyKey.REQUEST_TO_PROJECT)).get(chatThinkingParams.getRequestId());
        if (project == null) {
            log.debug("Cannot find project in chat thinking processor by request_id " + chatThinkingParams.getRequestId());
            return false;
        }
        ChatSessionUtil.updateAnsweringStatus(chatThinkingParams.getRequestId());

        CopyOnWriteArrayList<ChatThinkingParams> chatThinkingList;
        lock.lock();
        try {
            Map<String, CopyOnWriteArrayList<ChatThinkingParams>> answerListMap = ApplicationManager.getApplication()
                    .getUserData(CosyKey.REQUEST_TO_THINKING_LIST);
            if (answerListMap == null) {
                answerListMap = new ConcurrentHashMap<>();
                ApplicationManager.getApplication().putUserData(CosyKey.REQUEST_TO_THINKING_LIST, answerListMap);
            }
            // computeIfAbsent on the ConcurrentHashMap yields exactly one list per request id.
            chatThinkingList = answerListMap.computeIfAbsent(chatThinkingParams.getRequestId(),
                    k -> new CopyOnWriteArrayList<>());
        } finally {
            lock.unlock();
        }

        // The add happens outside the lock because CopyOnWriteArrayList allows concurrent adds
        // while the stream below iterates its own snapshot.
        chatThinkingList.add(chatThinkingParams);
        // Each push resends the whole text, not a delta, and null texts are skipped. For example,
        // "b" at timestamp 2 arriving before "a" at timestamp 1 still yields "ab".
        String thinkingWholeText = chatThinkingList.stream()
                .sorted(Comparator.comparingLong(ChatThinkingParams::getTimestamp)).map(ChatThinkingParams::getText)
                .filter(Objects::nonNull).collect(Collectors.joining(""));
        // A null step compares as not done.
        boolean isDone = ChatThinkingParams.ChatThinkingStepEnum.DONE.getName()
                .equals(chatThinkingParams.getStep());
        try {
            if (SessionTypeEnum.INLINE.getType().equals(chatThinkingParams.getSessionType())) {
                // invokeAndWait blocks until the listeners have run. It must not be called on the
                // event dispatch thread, where it throws an Error instead of an Exception.
                SwingUtilities.invokeAndWait(() -> {
                    project.getMessageBus().syncPublisher(InlineChatThinkingStreamPushNotifier.INLINE_CHAT_THINKING_PUSH_NOTIFICATION)
                            .push(chatThinkingParams.getRequestId(), chatThinkingParams.getSessionId(), thinkingWholeText,
                                    isDone);
                });
            } else {
                SwingUtilities.invokeAndWait(() -> {
                    project.getMessageBus().syncPublisher(ChatThinkingStreamPushNotifier.CHAT_THINKING_PUSH_NOTIFICATION)
                            .push(chatThinkingParams.getRequestId(), chatThinkingParams.getSessionId(), thinkingWholeText,
                                    isDone);
                });
            }
            return true;
        } catch (Exception e) {
            // Interruption or a listener failure wrapped by invokeAndWait is logged here, and the
            // method falls through to return false.
            log.warn("fail to send chat thinking message. " + e.getMessage(), e);
        } finally {
            // This runs after return true as well, so a DONE fragment clears the request's list
            // whether or not the publish succeeded.
            if (isDone) {
                // 清理这一轮回答的数据
                lock.lock();
                try {
                    Map<String, CopyOnWriteArrayList<ChatThinkingParams>> answerListMap = ApplicationManager.getApplication()
                            .getUserData(CosyKey.REQUEST_TO_THINKING_LIST);
                    if (answerListMap != null) {
                        log.info("Thinking done, remove chat thinking data for request id:" + chatThinkingParams.getRequestId());
                        answerListMap.remove(chatThinkingParams.getRequestId());
                    }
                } finally {
                    lock.unlock();
                }
            }
        }
        // Reached only when the publish threw an exception.
        return false;
    }

}
