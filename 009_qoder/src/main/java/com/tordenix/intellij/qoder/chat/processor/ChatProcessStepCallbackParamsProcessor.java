/*
 * Forwards one step-progress callback for a chat request to the UI that owns that request.
 * updateProcessStep validates the payload and resolves the project and the session type from
 * application-wide maps keyed by request id. It then wraps the step data in a ChatStep and
 * publishes it on the project's message bus, choosing the topic by session type. Once the project
 * is found, the request's answer-list entry is cleared whatever the outcome.
 */
package com.tordenix.intellij.qoder.chat.processor;

import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatStep;
import com.tordenix.intellij.qoder.core.lsp.model.params.ChatProcessStepCallbackParams;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.qoder.ui.search.topic.AiAssistantGenerateStepCallbackNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AiDeveloperGenerateStepCallbackNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.GenerateStepCallbackNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.InlineChatGenerateStepCallbackNotifier;
import com.tordenix.intellij.qoder.util.ChatSessionUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.Objects;

import javax.swing.SwingUtilities;

/**
 * 工程生成-步骤相关信息处理器
 *
 */
public class ChatProcessStepCallbackParamsProcessor {

    /**
     * 日志
     */
    private static final Logger log = Logger.getInstance(ChatProcessStepCallbackParamsProcessor.class);

    /**
     * 生成-步骤相关信息参数
     */
    private ChatProcessStepCallbackParams chatProcessStepCallbackParams;

    /**
     * Holds the payload for a single updateProcessStep call; null is accepted here and rejected by
     * the check in updateProcessStep.
     */
    public ChatProcessStepCallbackParamsProcessor(ChatProcessStepCallbackParams chatProcessStepCallbackParams) {
        this.chatProcessStepCallbackParams = chatProcessStepCallbackParams;
    }

    /**
     * 更新生成-步骤相关信息
     *
     * @return 是否更新成功
     */
    public Boolean updateProcessStep() {
        // Step, status and request id are required; description, result and message may be null
        // and pass straight into the ChatStep.
        if (this.chatProcessStepCallbackParams == null
                || this.chatProcessStepCallbackParams.getStep() == null
                || this.chatProcessStepCallbackParams.getStatus() == null
                || this.chatProcessStepCallbackParams.getRequestId() == null) {
            log.debug("Chat process step callback step/status/requestId maybe null");
            return false;
        }
        Project project = Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).get(this.chatProcessStepCallbackParams.getRequestId());
        // Returns false without touching the answer-list map; only the path past this point clears
        // it in finally.
        if (project == null) {
            log.debug("Cannot find project in chat process step callback processor by request_id " + this.chatProcessStepCallbackParams.getRequestId());
            return false;
        }

        ChatSessionUtil.updateAnsweringStatus(this.chatProcessStepCallbackParams.getRequestId());

        ChatStep stepItem = ChatStep.builder()
                .step(this.chatProcessStepCallbackParams.getStep())
                .description(this.chatProcessStepCallbackParams.getDescription())
                .status(this.chatProcessStepCallbackParams.getStatus())
                .result(this.chatProcessStepCallbackParams.getResult())
                .message(this.chatProcessStepCallbackParams.getMessage())
                .build();

        try {
            // If the session-type map is absent, requireNonNull throws inside the try, so the
            // method logs, returns false and still runs the finally cleanup.
            String sessionType = Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_SESSION_TYPE)).get(this.chatProcessStepCallbackParams.getRequestId());
            // 分发给开发侧边栏
            if (SessionTypeEnum.DEVELOPER.getType().equals(sessionType)) {
                // invokeAndWait runs the publish on the Swing event thread and blocks this thread
                // until the listeners return, so true is reported only after the UI has handled
                // the step.
                SwingUtilities.invokeAndWait(() -> project.getMessageBus().syncPublisher(AiDeveloperGenerateStepCallbackNotifier.AI_DEVELOPER_GENERATE_PROCESS_STEP_CALLBACK_NOTIFICATION).push(this.chatProcessStepCallbackParams.getRequestId(), this.chatProcessStepCallbackParams.getSessionId(), stepItem));
            }
            // 分发给服务侧边栏
            else if (SessionTypeEnum.ASSISTANT.getType().equals(sessionType)) {
                SwingUtilities.invokeAndWait(() -> project.getMessageBus().syncPublisher(AiAssistantGenerateStepCallbackNotifier.AI_ASSISTANT_GENERATE_PROCESS_STEP_CALLBACK_NOTIFICATION).push(this.chatProcessStepCallbackParams.getRequestId(), this.chatProcessStepCallbackParams.getSessionId(), stepItem));
            }
            // 分发给行间会话
            else if (SessionTypeEnum.INLINE.getType().equals(sessionType)) {
                SwingUtilities.invokeAndWait(() -> project.getMessageBus().syncPublisher(InlineChatGenerateStepCallbackNotifier.INLINE_CHAT_GENERATE_STEP_CALLBACK_NOTIFIER_TOPIC).push(this.chatProcessStepCallbackParams.getRequestId(), this.chatProcessStepCallbackParams.getSessionId(), stepItem));
            } else {
                // Any session type not matched above, including a request with no recorded type
                // (null), goes to the general step topic.
                SwingUtilities.invokeAndWait(() -> project.getMessageBus().syncPublisher(GenerateStepCallbackNotifier.GENERATE_PROCESS_STEP_CALLBACK_NOTIFICATION).push(this.chatProcessStepCallbackParams.getRequestId(), this.chatProcessStepCallbackParams.getSessionId(), stepItem));
            }
        } catch (Exception e) {
            // An interrupt while waiting, or a listener exception wrapped by invokeAndWait, ends
            // here and yields false.
            log.error("Update process step error.", e);
            return false;
        } finally {
            // Runs on both the success and the error path, so the request id leaves the
            // answer-list map once a step has been handled.
            Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_ANSWER_LIST)).remove(this.chatProcessStepCallbackParams.getRequestId());
        }
        return true;
    }
}
