/*
 * Delivers one streamed chunk of a chat answer to the IDE UI for the request it belongs to.
 * updateAnswer looks up the request's project and session type in application-wide maps keyed by
 * request id, skips requests no longer marked as answering, and publishes the text on the
 * project's message bus from the Swing event thread, either to the inline chat listeners or to the
 * general stream listeners. It returns false whenever nothing was pushed and true after a
 * successful push, and the request's entry in the answer-list map is dropped on every path that
 * reaches the push.
 */
package com.tordenix.intellij.qoder.chat.processor;

import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.qoder.core.lsp.model.params.ChatAnswerParams;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.qoder.ui.search.topic.ChatFilteredNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.GenerateStreamPushNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.InlineChatStreamPushNotifier;
import com.tordenix.intellij.qoder.util.ChatSessionUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.Objects;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.BooleanUtils;

public class ChatAnswerProcessor {

    private static final Logger log = Logger.getInstance(ChatAnswerProcessor.class);

    /**
     * Holds the incoming answer chunk; it may be null, which updateAnswer treats as invalid input.
     */
    private final ChatAnswerParams chatAnswerParams;

    public ChatAnswerProcessor(ChatAnswerParams chatAnswerParams) {
        this.chatAnswerParams = chatAnswerParams;
    }

    public Boolean updateAnswer() {
        // Text and overwrite must both be present because both are handed to the listeners.
        if (null != chatAnswerParams && null != chatAnswerParams.getText() && null != chatAnswerParams.getOverwrite()) {
            // requireNonNull throws if the map was never registered on the application; a
            // registered map without this request id yields null and the method stops.
            Project project = Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).get(chatAnswerParams.getRequestId());
            if (project == null) {
                log.debug("Cannot find project in chat answer processor by request_id " + chatAnswerParams.getRequestId());
                return false;
            }

            // if this request is finished already, ignore current answer
            if (!Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING)).containsKey(chatAnswerParams.getRequestId())) {
                // The answering key is removed by ChatFinishProcessor when a request ends, so
                // chunks that arrive afterwards are dropped here.
                log.warn("request " + chatAnswerParams.getRequestId() + " is finished, ignore the answer");
                return false;
            }

            // 判断是否敏感，是就提示没数据
            if (BooleanUtils.isTrue(chatAnswerParams.getIsFiltered())) {
                // chat过滤信息
                ChatFilteredNotifier chatFilteredNotifier =
                        project.getMessageBus().syncPublisher(ChatFilteredNotifier.CHAT_FILTERED_NOTIFICATION);
                // A filtered answer is announced to listeners, yet processing continues and the
                // text is still pushed below.
                chatFilteredNotifier.showChatFilteredMessage(chatAnswerParams.getRequestId());
            }

            // update chat answering status
            ChatSessionUtil.updateAnsweringStatus(chatAnswerParams.getRequestId());

            // 先从内部map中获取该请求对应的session_type，以区别是否为inline chat
            String sessionType = Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_SESSION_TYPE))
                    .get(chatAnswerParams.getRequestId());
            // A null or unknown session type takes the else branch, since equals on the enum's
            // type string never matches null.
            try {
                // 如果是inline chat场景，则推送给inline chat进行展示
                if (SessionTypeEnum.INLINE.getType().equals(sessionType)) {
                    // invokeAndWait runs the publish on the Swing event thread and blocks this
                    // caller until the listeners return, so the answer-list entry is removed only
                    // after delivery.
                    SwingUtilities.invokeAndWait(() -> {
                        InlineChatStreamPushNotifier inlineChatStreamPushNotifier =
                                project.getMessageBus().syncPublisher(InlineChatStreamPushNotifier.INLINE_CHAT_GENERATE_STREAM_PUSH_NOTIFICATION);
                        // The session type forwarded here comes from the params, while the branch
                        // was chosen from the stored map value; the two are read independently.
                        inlineChatStreamPushNotifier.push(chatAnswerParams.getRequestId(),
                                chatAnswerParams.getSessionId(), chatAnswerParams.getText(),
                                chatAnswerParams.getOverwrite(), false,
                                chatAnswerParams.getIntentionType(),
                                chatAnswerParams.getSessionType());
                    });
                } else {
                    SwingUtilities.invokeAndWait(() -> {
                        GenerateStreamPushNotifier generateStreamPushNotifier =
                                project.getMessageBus().syncPublisher(GenerateStreamPushNotifier.GENERATE_STREAM_PUSH_NOTIFICATION);
                        generateStreamPushNotifier.push(chatAnswerParams.getRequestId(),
                                chatAnswerParams.getSessionId(), chatAnswerParams.getText(),
                                chatAnswerParams.getOverwrite(), false,
                                chatAnswerParams.getIntentionType(),
                                chatAnswerParams.getSessionType());
                    });
                }
            } catch (Exception e) {
                // Interruption, or an exception thrown inside a listener and wrapped by
                // invokeAndWait, ends up here and the caller gets false.
                log.warn("send message for updating answer error", e);
                return false;
            } finally {
                // Runs on success and failure alike, so the answer-list entry for this request is
                // removed after every push attempt; the project and answering entries stay for the
                // finish step.
                Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_ANSWER_LIST)).remove(chatAnswerParams.getRequestId());
            }
            return true;
        } else {
            // Reached when the params object, its text or its overwrite flag is null.
            log.error("Chat answer params contain null.");
            return false;
        }
    }
}
