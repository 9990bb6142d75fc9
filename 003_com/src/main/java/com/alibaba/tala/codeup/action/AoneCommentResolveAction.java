/*
 * Marks a selected review comment as resolved after a confirmation dialog. doActionPerformed
 * prepares an update request with closed set to 1, a presenter bound to an anonymous view, and a
 * dialog whose callback sends the update for the review's id, its project id and the comment id
 * under one trace id. The view's callbacks report success or failure to deploy statistics with
 * that same trace id and notify the user. On success they also run the comment-list refresh action
 * and refresh the review detail window. isAdditionalConditionMet restricts the action to top-level
 * comments that are still open.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.AoneCommentSelectionSensitiveAction;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.AoneComment;
import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.request.UpdateCodeupCommentRequest;
import com.alibaba.tala.codeup.presenter.AoneCommentEditPresenter;
import com.alibaba.tala.codeup.ui.component.NotificationDialog;
import com.alibaba.tala.codeup.ui.task.AoneReviewDetailWindow;
import com.alibaba.tala.codeup.util.ActionUtil;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.view.AoneCommentEditView;
import com.tordenix.intellij.core.EventDomainEnum;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.Map;

public class AoneCommentResolveAction extends AoneCommentSelectionSensitiveAction {

    public AoneCommentResolveAction() {
        super(TalaResourceBundle.getString("ActionName.AoneCommentResolve"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.AONE_COMMENT_RESOLVE;
    }

    @Override
    public Logger getLogger() {
        return Logger.getInstance(getClass());
    }

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void doActionPerformed(AnActionEvent e, Map<String, Object> logContext) throws Throwable {
        AoneComment comment = getSelected(e);
        AoneReview review = getSelectedReview(e);

        // trace id for the deploy statistics
        String traceId = PluginUtils.generateTraceId(EventTypeEnum.AONE_COMMENT_RESOLVE);

        // Both callbacks share the trace id created above, so the start and end of one resolve
        // attempt can be matched in the statistics.
        AoneCommentEditView view = new AoneCommentEditView() {
            private Project project = e.getProject();

            @Override
            public void onEditCommentSuccess(AoneComment result) {
                PluginUtils.statDeployEnd(true, "comment update succeed", new REvent(
                        EventTypeEnum.AONE_COMMENT_RESOLVE,
                        traceId,
                        EventDomainEnum.CODEUP_CR.name()
                ));
                TalaNotification.aoneToolWindow().info(
                        project,
                        TalaResourceBundle.getString("General.SuccessNotification")
                );
                // The comment list is reloaded first through the refresh action, using the same
                // event, and then the whole detail window is refreshed.
                ActionUtil.executeAction(TalaDataKeys.AONE_COMMENT_REFRESH_LIST_ACTION_ID.getKey(), e);

                AoneReviewDetailWindow win = (AoneReviewDetailWindow)e.getDataContext().getData(TalaDataKeys.AONE_REVIEW_DETAIL_WINDOW.getKey());
                win.refresh();
            }

            @Override
            public void onEditCommentFail(String message) {
                PluginUtils.statDeployEnd(false, "comment update failed", new REvent(
                        EventTypeEnum.AONE_COMMENT_RESOLVE,
                        traceId,
                        EventDomainEnum.CODEUP_CR.name()
                ));
                TalaNotification.aoneToolWindow().error(
                        project,
                        TalaResourceBundle.getString("Action.AoneCommentResolveAction.Failed")
                );
            }
        };

        UpdateCodeupCommentRequest updateCodeupCommentRequest = new UpdateCodeupCommentRequest();
        // 1 marks the comment closed; isAdditionalConditionMet treats 0 as open, so a resolved
        // comment no longer offers this action.
        updateCodeupCommentRequest.setClosed(1);

        AoneCommentEditPresenter presenter = new AoneCommentEditPresenter(
                e.getProject(),
                view
        );

        NotificationDialog dialog = new NotificationDialog(
            e.getProject(),
                TalaResourceBundle.getString("Action.AoneCommentResolveAction.Confirm"),
                () -> {
                    // The update is sent from the dialog's callback, not directly from
                    // doActionPerformed, and the outcome comes back through the view above.
                    presenter.update(
                            review.getId(),
                            review.getProjectId(),
                            comment.getId(),
                            traceId,
                            updateCodeupCommentRequest
                    );
                }
        );
        dialog.show();
    }

    @Override
    protected boolean isAdditionalConditionMet(AoneComment comment) {
        // can resolve only if has no parent and not closed.
        if (comment.getParentNoteId() != null && comment.getParentNoteId() != 0) {
            return false;
        }

        // A null closed flag also blocks the action: closed 0 gives true, while 1 or null gives
        // false.
        return comment.getClosed() != null && comment.getClosed() == 0;
    }
}
