/*
 * Handles the language server's edit-predict action request. It picks the active project and reads
 * that project's cached inline-edit session, then builds an InlineEditActionMessage with the
 * request's id, data and outcome, tagged as a next-edit action. The message is offered to
 * InlineEditActionProcessor, which handles it from there. The method returns null in every path,
 * since the request has no result.
 */
package com.tordenix.intellij.cosy.chat.processor;

import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.cosy.concurrent.InlineEditActionProcessor;
import com.tordenix.intellij.qoder.core.lsp.model.model.InlineEditActionMessage;
import com.tordenix.intellij.qoder.core.lsp.model.params.CompletionEditPredictActionRequest;
import com.tordenix.intellij.qoder.editor.action.InlineActionType;
import com.tordenix.intellij.qoder.editor.model.InlineEditSession;
import com.tordenix.intellij.qoder.util.ProjectUtils;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

/**
 * Hands an edit predicted by the language server after a completion on to the inline-edit queue,
 * as a next-edit action of the active project's current inline-edit session.
 */
public class CompletionEditPredictActionProcessor {
    /**
     * This shared instance holds no state of its own, so calls from any thread use it alike.
     */
    public static final CompletionEditPredictActionProcessor INSTANCE = new CompletionEditPredictActionProcessor();

    private static final Logger log = Logger.getInstance(CompletionEditPredictActionProcessor.class);

    public Void process(CompletionEditPredictActionRequest request) {
        // The project is the active one at handling time. Without one, the request is logged and
        // dropped.
        Project project = ProjectUtils.getActiveProject();
        if (project == null) {
            log.warn("no active project for editPredictAction, requestId=" + request.getRequestId());
            return null;
        }
        // The session may be absent, in which case the message carries a null session id.
        InlineEditSession session = CosyCacheKeys.KEY_INLINE_EDIT_SESSION.get(project);
        InlineEditActionMessage message = InlineEditActionMessage.builder()
                .project(project)
                .success(Boolean.TRUE.equals(request.getSuccess()))
                .message(request.getMessage())
                .action(InlineActionType.NEXT_EDIT.getActionType())
                .requestId(request.getRequestId())
                .sessionId(session == null ? null : session.getSessionId())
                .data(request.getData())
                .build();
        // Offering the message only queues it; the edit is applied later by the processor.
        InlineEditActionProcessor.INSTANCE.offerMessage(message);
        return null;
    }
}
