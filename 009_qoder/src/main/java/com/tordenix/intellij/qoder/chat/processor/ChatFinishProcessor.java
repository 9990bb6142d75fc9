/*
 * Ends a streamed chat request: it finds the request's project and session type in
 * application-wide maps keyed by request id, publishes a stop event with status code, reason and
 * extra data to the topic matching that session type, and then removes the request from the
 * project and answering maps. Developer, assistant and inline sessions each have their own topic,
 * and any other or missing type goes to the general stream-stop topic. Because removal happens
 * after publishing, a failure in a listener is logged but does not prevent cleanup, and the method
 * returns true for every request whose project was found.
 */
package com.tordenix.intellij.qoder.chat.processor;

import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.qoder.core.lsp.model.params.ChatFinishParams;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.qoder.ui.search.topic.AiAssistantGenerateStreamStopNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AiDeveloperGenerateStreamStopNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.GenerateStreamStopNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.InlineChatStreamStopNotifier;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

import javax.swing.SwingUtilities;

public class ChatFinishProcessor {

    private static final Logger log = Logger.getInstance(ChatFinishProcessor.class);

    /**
     * Mutated by finish for inline sessions, where the full answer is copied into its extra map.
     */
    private ChatFinishParams chatFinishParams;

    public ChatFinishProcessor(ChatFinishParams chatFinishParams) {
        this.chatFinishParams = chatFinishParams;
    }

    public Boolean finish() {
        if (null != chatFinishParams && null != chatFinishParams.getRequestId()
                && null != chatFinishParams.getSessionId()) {
            // requireNonNull fails fast if the map itself is absent; a missing entry for the
            // request leads to the cleanup branch below.
            Project project = Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).get(chatFinishParams.getRequestId());
            if (project == null) {
                // Both entries are dropped even though no project was found, so any answer chunk
                // arriving afterwards for this id is rejected by ChatAnswerProcessor's answering
                // check.
                Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).remove(chatFinishParams.getRequestId());
                Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING)).remove(chatFinishParams.getRequestId());
                log.warn("Cannot find project in chat finish processor by request_id " + chatFinishParams.getRequestId());
                return false;
            }
            try {
                // 根据request_id从内部map中获取该请求对应的session_type，以区分推送的目标
                String sessionType = Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_SESSION_TYPE))
                        .get(chatFinishParams.getRequestId());

                // Branches compare the enum's type strings against the stored value; equals called
                // on the constant is null-safe, so an unregistered request falls through to the
                // last branch.
                if (SessionTypeEnum.DEVELOPER.getType().equals(sessionType)) {
                    SwingUtilities.invokeAndWait(() -> {
                        AiDeveloperGenerateStreamStopNotifier aiDeveloperGenerateStreamStopNotifier =
                                project.getMessageBus().syncPublisher(AiDeveloperGenerateStreamStopNotifier.AI_DEVELOPER_GENERATE_STREAM_STOP_NOTIFICATION);
                        aiDeveloperGenerateStreamStopNotifier.stop(
                                chatFinishParams.getRequestId(), chatFinishParams.getSessionId(),
                                chatFinishParams.getStatusCode(), chatFinishParams.getReason(), chatFinishParams.getExtra());
                    });
                } else if (SessionTypeEnum.ASSISTANT.getType().equals(sessionType)) {
                    SwingUtilities.invokeAndWait(() -> {
                        AiAssistantGenerateStreamStopNotifier aiAssistantGenerateStreamStopNotifier =
                                project.getMessageBus().syncPublisher(AiAssistantGenerateStreamStopNotifier.AI_ASSISTANT_GENERATE_STREAM_STOP_NOTIFICATION);
                        aiAssistantGenerateStreamStopNotifier.stop(chatFinishParams.getRequestId(),
                                chatFinishParams.getSessionId(),
                                chatFinishParams.getStatusCode(), chatFinishParams.getReason(), chatFinishParams.getExtra());
                    });
                } else if (SessionTypeEnum.INLINE.getType().equals(sessionType)) {
                    // For inline sessions the full answer travels inside extra under the key
                    // fullAnswer; for example a null extra with full answer "done" becomes a new
                    // map holding only fullAnswer mapped to "done". An existing extra map is
                    // written to directly, so it must accept puts.
                    if (null != chatFinishParams.getFullAnswer()) {
                        if (null == chatFinishParams.getExtra()) {
                            chatFinishParams.setExtra(new HashMap<>());
                        }
                        chatFinishParams.getExtra().put("fullAnswer", chatFinishParams.getFullAnswer());
                    }
                    SwingUtilities.invokeAndWait(() -> {
                        InlineChatStreamStopNotifier inlineChatStreamStopNotifier =
                                project.getMessageBus().syncPublisher(InlineChatStreamStopNotifier.INLINE_CHAT_GENERATE_STREAM_STOP_NOTIFICATION);
                        inlineChatStreamStopNotifier.stop(
                                chatFinishParams.getRequestId(), chatFinishParams.getSessionId(),
                                chatFinishParams.getStatusCode(), chatFinishParams.getReason(), chatFinishParams.getExtra());
                    });
                } else {
                    // The general topic receives an empty immutable map instead of the request's
                    // extra data.
                    SwingUtilities.invokeAndWait(() -> {
                        GenerateStreamStopNotifier generateStreamStopNotifier =
                                project.getMessageBus().syncPublisher(GenerateStreamStopNotifier.GENERATE_STREAM_STOP_NOTIFICATION);
                        generateStreamStopNotifier.stop(chatFinishParams.getRequestId(),
                                chatFinishParams.getSessionId(), chatFinishParams.getStatusCode(), chatFinishParams.getReason(),
                                Collections.emptyMap());
                    });
                }
            } catch (Exception e) {
                // Interruption or a listener exception is logged and swallowed so the cleanup
                // below still runs.
                log.error("finish error: " + e.getMessage(), e);
            }
            Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).remove(chatFinishParams.getRequestId());
            // Removing the answering entry marks the request finished; ChatAnswerProcessor drops
            // later chunks for it.
            Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING)).remove(chatFinishParams.getRequestId());
            return true;
        } else {
            // Reached when the params, request id or session id is null; no map entry is touched.
            log.error("Chat answer params contain null.");
            return false;
        }
    }
}
