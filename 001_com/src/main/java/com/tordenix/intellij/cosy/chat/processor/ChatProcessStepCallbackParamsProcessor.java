/*
 * Forwards one progress step of a chat request to the UI of the project that made it. The
 * callback's step fields are copied into a ChatStep, and the request's session type picks one of
 * four message bus topics: developer, assistant, inline, or the general one for anything else.
 * Before that, the request must still be answering and its project must be found in the
 * application-level map keyed by request id. The answering status is refreshed once both checks
 * pass. After the project is found, the request id is removed from the answer-list map whether the
 * push works or not.
 */
package com.tordenix.intellij.cosy.chat.processor;

import com.tordenix.intellij.cosy.constants.CosyKey;
import com.tordenix.intellij.cosy.core.lsp.model.model.ChatStep;
import com.tordenix.intellij.cosy.core.lsp.model.params.ChatProcessStepCallbackParams;
import com.tordenix.intellij.cosy.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.topic.AiAssistantGenerateStepCallbackNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.AiDeveloperGenerateStepCallbackNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.GenerateStepCallbackNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.InlineChatGenerateStepCallbackNotifier;
import com.tordenix.intellij.cosy.util.ChatSessionUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.Objects;

import javax.swing.SwingUtilities;

/**
 * Each instance wraps one callback, and updateProcessStep is the only operation it exposes.
 */
public class ChatProcessStepCallbackParamsProcessor {
    private final static Logger log = Logger.getInstance(ChatProcessStepCallbackParamsProcessor.class);

    /**
     * This is the callback being processed. It is set once in the constructor and read throughout
     * updateProcessStep.
     */
    private ChatProcessStepCallbackParams chatProcessStepCallbackParams;

    public ChatProcessStepCallbackParamsProcessor(ChatProcessStepCallbackParams chatProcessStepCallbackParams) {
        this.chatProcessStepCallbackParams = chatProcessStepCallbackParams;
    }

    /**
     * Returns false on missing fields, a finished request, an unknown project or a push failure,
     * and true once the push completes.
     */
    public Boolean updateProcessStep() {
        // Unlike the answer processor, this requires requestId, step and status, while
        // description, result, message and sessionId may be null.
        if (chatProcessStepCallbackParams == null
            || chatProcessStepCallbackParams.getStep() == null
            || chatProcessStepCallbackParams.getStatus() == null
            || chatProcessStepCallbackParams.getRequestId() == null) {
            log.debug("Chat process step callback step/status/requestId maybe null");
            return false;
        }
        // The answering check runs before the project lookup here. A late step is logged with its
        // session, step and status, then dropped.
        if (!ChatSessionUtil.isRequestAnswering(chatProcessStepCallbackParams.getRequestId())) {
            log.warn("request " + chatProcessStepCallbackParams.getRequestId() + " is finished, ignore the process step." +
                " sessionId=" + chatProcessStepCallbackParams.getSessionId() +
                ", step=" + chatProcessStepCallbackParams.getStep() +
                ", status=" + chatProcessStepCallbackParams.getStatus());
            return false;
        }
        // requireNonNull throws if the REQUEST_TO_PROJECT map is not registered. This call sits
        // outside the try, so that exception propagates to the caller.
        Project project = Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).get(chatProcessStepCallbackParams.getRequestId());
        if (project == null) {
            log.debug("Cannot find project in chat process step callback processor by request_id " + chatProcessStepCallbackParams.getRequestId());
            return false;
        }

        // Marking the request as still answering happens before the push, so a slow UI update does
        // not let the request look finished.
        ChatSessionUtil.updateAnsweringStatus(chatProcessStepCallbackParams.getRequestId());

        // The ChatStep is built outside the lambdas, so each branch pushes the same immutable
        // snapshot of the five callback fields.
        ChatStep stepItem = ChatStep.builder()
            .step(chatProcessStepCallbackParams.getStep())
            .description(chatProcessStepCallbackParams.getDescription())
            .status(chatProcessStepCallbackParams.getStatus())
            .result(chatProcessStepCallbackParams.getResult())
            .message(chatProcessStepCallbackParams.getMessage())
            .build();
        try {
            // This lookup is inside the try, so a missing REQUEST_TO_SESSION_TYPE map is caught
            // below and gives false, with the finally still running.
            String sessionType = Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_SESSION_TYPE)).get(chatProcessStepCallbackParams.getRequestId());

            // The checks run in this order: DEVELOPER, ASSISTANT, INLINE. Any other value, null
            // included, goes to the general step topic.
            if (SessionTypeEnum.DEVELOPER.getType().equals(sessionType)) {
                // invokeAndWait makes the caller wait for the listeners on the event dispatch
                // thread, and it cannot be called from that thread.
                SwingUtilities.invokeAndWait(() -> project.getMessageBus().syncPublisher(AiDeveloperGenerateStepCallbackNotifier.AI_DEVELOPER_GENERATE_PROCESS_STEP_CALLBACK_NOTIFICATION)
                        .push(chatProcessStepCallbackParams.getRequestId(), chatProcessStepCallbackParams.getSessionId(), stepItem)
                );
            } else if (SessionTypeEnum.ASSISTANT.getType().equals(sessionType)) {
                SwingUtilities.invokeAndWait(() -> project.getMessageBus().syncPublisher(AiAssistantGenerateStepCallbackNotifier.AI_ASSISTANT_GENERATE_PROCESS_STEP_CALLBACK_NOTIFICATION)
                        .push(chatProcessStepCallbackParams.getRequestId(), chatProcessStepCallbackParams.getSessionId(), stepItem)
                );
            } else if (SessionTypeEnum.INLINE.getType().equals(sessionType)) {
                SwingUtilities.invokeAndWait(() -> project.getMessageBus().syncPublisher(InlineChatGenerateStepCallbackNotifier.INLINE_CHAT_GENERATE_STEP_CALLBACK_NOTIFIER_TOPIC)
                    .push(chatProcessStepCallbackParams.getRequestId(), chatProcessStepCallbackParams.getSessionId(), stepItem)
                );
            } else {
                // The general topic also handles session types with no dedicated topic of their
                // own.
                SwingUtilities.invokeAndWait(() -> project.getMessageBus().syncPublisher(GenerateStepCallbackNotifier.GENERATE_PROCESS_STEP_CALLBACK_NOTIFICATION)
                        .push(chatProcessStepCallbackParams.getRequestId(), chatProcessStepCallbackParams.getSessionId(), stepItem)
                );
            }

        } catch (Exception e) {
            // Failures are logged at error level here, whereas the answer processor logs its push
            // failures as warnings.
            log.error("Update process step error.", e);
            return false;
        } finally {
            // The request id is removed from the answer-list map after every push attempt. The
            // early returns above skip this removal.
            Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_ANSWER_LIST))
                .remove(chatProcessStepCallbackParams.getRequestId());
        }
        // A true result only means every listener on the chosen topic returned without throwing.
        return true;
    }

}
