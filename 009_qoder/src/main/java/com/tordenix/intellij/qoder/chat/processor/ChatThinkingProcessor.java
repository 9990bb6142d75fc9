/*
 * Accumulates streamed thinking text for a chat request and pushes the full text so far to the
 * chat UI. Each call adds one chunk to a per-request list kept in application user data. It
 * rebuilds the whole text from all chunks ordered by timestamp and publishes it on the project's
 * message bus with a done flag. When a chunk carries the done step, the request's list is removed,
 * so a later chunk for the same id starts a new list.
 */
package com.tordenix.intellij.qoder.chat.processor;

import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.qoder.core.lsp.model.params.ChatThinkingParams;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.qoder.ui.search.topic.ChatThinkingStreamPushNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.InlineChatThinkingStreamPushNotifier;
import com.tordenix.intellij.qoder.util.ChatSessionUtil;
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

/**
 * 对话思考处理器
 *
 */
public class ChatThinkingProcessor {

    /**
     * 日志
     */
    private static final Logger log = Logger.getInstance(ChatThinkingProcessor.class);

    /**
     * Static, so one lock covers every instance; it guards creating the shared map and removing
     * entries, not the appends to a list.
     */
    private static Lock lock = new ReentrantLock();

    /**
     * 对话思考参数
     */
    private ChatThinkingParams chatThinkingParams;


    /**
     * Each instance wraps a single received chunk.
     */
    public ChatThinkingProcessor(ChatThinkingParams chatThinkingParams) {
        this.chatThinkingParams = chatThinkingParams;
    }

    /**
     * 更新对话思考内容
     *
     * @return 是否更新成功
     */
    public Boolean updateThinking() {
        // 空值检查
        if (chatThinkingParams == null) {
            log.error("Chat thinking params contain null.");
            return false;
        }

        // 判空, 无效的项目直接丢弃掉
        Project project = Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).get(chatThinkingParams.getRequestId());
        if (project == null) {
            log.debug("Cannot find project in chat thinking processor by request_id " + chatThinkingParams.getRequestId());
            return false;
        }

        ChatSessionUtil.updateAnsweringStatus(chatThinkingParams.getRequestId());

        CopyOnWriteArrayList<ChatThinkingParams> chatThinkingList;
        lock.lock();
        try {
            // Created lazily under the lock so two first chunks cannot each install their own map
            // and lose each other's lists.
            Map<String, CopyOnWriteArrayList<ChatThinkingParams>> answerListMap = ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_THINKING_LIST);
            if (answerListMap == null) {
                answerListMap = new ConcurrentHashMap<>();
                ApplicationManager.getApplication().putUserData(CosyKey.REQUEST_TO_THINKING_LIST, answerListMap);
            }

            chatThinkingList = answerListMap.computeIfAbsent(chatThinkingParams.getRequestId(), k -> new CopyOnWriteArrayList<>());
        } finally {
            lock.unlock();
        }

        // Appended outside the lock; CopyOnWriteArrayList lets concurrent adds proceed while the
        // stream below reads a snapshot.
        chatThinkingList.add(chatThinkingParams);

        // 按时间戳拼接内容
        String thinkingWholeText = chatThinkingList.stream()
                .sorted(Comparator.comparingLong(ChatThinkingParams::getTimestamp))
                .map(ChatThinkingParams::getText)
                .filter(Objects::nonNull)
                .collect(Collectors.joining(""));

        // Only the done step ends the stream; any other step, including a null one, counts as not
        // done.
        boolean isDone = ChatThinkingParams.ChatThinkingStepEnum.DONE.getName().equals(chatThinkingParams.getStep());

        try {
            // The session type comes from the payload itself, not from a request map; anything
            // other than inline goes to the chat topic.
            if (SessionTypeEnum.INLINE.getType().equals(chatThinkingParams.getSessionType())) {
                SwingUtilities.invokeAndWait(() -> project.getMessageBus().syncPublisher(InlineChatThinkingStreamPushNotifier.INLINE_CHAT_THINKING_PUSH_NOTIFICATION).push(chatThinkingParams.getRequestId(), chatThinkingParams.getSessionId(), thinkingWholeText, isDone));
            } else {
                SwingUtilities.invokeAndWait(() -> project.getMessageBus().syncPublisher(ChatThinkingStreamPushNotifier.CHAT_THINKING_PUSH_NOTIFICATION).push(chatThinkingParams.getRequestId(), chatThinkingParams.getSessionId(), thinkingWholeText, isDone));
            }
            return true;
        } catch (Exception e) {
            log.warn("fail to send chat thinking message. " + e.getMessage(), e);
        } finally {
            // Runs after a successful return as well as after a failed push, so the list is
            // discarded once the done chunk has been processed.
            if (isDone) {
                lock.lock();
                try {
                    Map<String, CopyOnWriteArrayList<ChatThinkingParams>> answerListMap = ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_THINKING_LIST);
                    if (answerListMap != null) {
                        log.info("Thinking done, remove chat thinking data for request id:" + chatThinkingParams.getRequestId());
                        answerListMap.remove(chatThinkingParams.getRequestId());
                    }
                } finally {
                    lock.unlock();
                }
            }
        }
        return false;
    }
}
