/*
 * Adds an action that approves the selected review once the user confirms a dialog. The action is
 * enabled only in the author or reviewer list view, and only when the review's approval state
 * allows approving. When it is not enabled, replacement text explains why. doActionPerformed
 * creates one trace id and shares it between the accept request and the callback view, so the
 * end-of-operation statistic matches the request. The callbacks then notify the user and refresh
 * the list window and any open detail window.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.AoneReviewSelectionSensitiveAction;
import com.alibaba.tala.codeup.core.AoneToolWindowService;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.AoneApproveCheckResult;
import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.entity.AoneReviewer;
import com.alibaba.tala.codeup.model.entity.AoneUser;
import com.alibaba.tala.codeup.model.entity.ApproveStatus;
import com.alibaba.tala.codeup.model.enums.AoneReviewViewEnum;
import com.alibaba.tala.codeup.model.enums.AoneReviewerStatusEnum;
import com.alibaba.tala.codeup.model.enums.ApproveStatusEnum;
import com.alibaba.tala.codeup.model.enums.TotalCheckResultEnum;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.presenter.AoneReviewAcceptPresenter;
import com.alibaba.tala.codeup.ui.component.NotificationDialog;
import com.alibaba.tala.codeup.ui.task.AoneReviewDetailWindow;
import com.alibaba.tala.codeup.ui.task.AoneReviewListWindow;
import com.alibaba.tala.codeup.util.AoneUserUtil;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.view.ReviewEditView;
import com.tordenix.intellij.core.EventDomainEnum;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public class AoneReviewApproveAction extends AoneReviewSelectionSensitiveAction {
    public AoneReviewApproveAction() {
        super(TalaResourceBundle.getString("ActionName.AoneReviewApprove"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.AONE_REVIEW_APPROVE;
    }

    @Override
    public Logger getLogger() {
        return Logger.getInstance(this.getClass());
    }

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        // The platform runs this action's update step on the event dispatch thread.
        return ActionUpdateThread.EDT;
    }

    @Override
    public void doActionPerformed(AnActionEvent e, Map<String, Object> logContext) throws Throwable {
        // getSelected pairs the current view with the selected review, if any. With no selection,
        // the action stops with a TalaException before any dialog or presenter is created.
        Pair<AoneReviewViewEnum, Optional<AoneReview>> p = getSelected(e);
        Optional<AoneReview> aoneReviewOp = p.getSecond();
        if (!aoneReviewOp.isPresent()) {
            throw new TalaException("no selected review");
        }
        // This id is generated once. Both callbacks and the accept call capture it, so the success
        // or failure statistic is tied to the same trace as the request.
        String traceId = PluginUtils.generateTraceId(EventTypeEnum.AONE_REVIEW_APPROVE);
        ReviewEditView<AoneReview> view = new ReviewEditView<AoneReview>() {
            // The project is captured once when the view is built, and both callbacks use it to
            // find the tool window service.
            private Project project = e.getProject();

            @Override
            public void onEditSuccess(AoneReview review) {
                // Records the end of the operation as succeeded, under the trace id shared with
                // the accept call.
                PluginUtils.statDeployEnd(true,
                        "accept succeed",
                        new REvent(
                                EventTypeEnum.AONE_REVIEW_APPROVE,
                                traceId,
                                EventDomainEnum.CODEUP_CR.name()
                        )
                );
                TalaNotification.toolWindow().info(e.getProject(), TalaResourceBundle.getString("General.SuccessNotification"));
                // Reloads the review list so the review's new approval state is shown there.
                AoneToolWindowService service = AoneToolWindowService.getInstance(project);
                AoneReviewListWindow window = service.getAoneReviewListWindow();
                window.refreshReviewList();

                // also need to refresh detail tab
                AoneReviewDetailWindow win = (AoneReviewDetailWindow) (e.getDataContext().getData(TalaDataKeys.AONE_REVIEW_DETAIL_WINDOW.getKey()));
                if (win != null) {
                    win.refresh();
                }
            }

            @Override
            public void onEditFail(String message) {
                // Mirrors the success path with a false flag. The failure message is appended
                // directly after the localized failure prefix.
                PluginUtils.statDeployEnd(
                        false,
                        "accept failed",
                        new REvent(
                                EventTypeEnum.AONE_REVIEW_APPROVE,
                                traceId,
                                EventDomainEnum.CODEUP_CR.name()
                        )
                );
                TalaNotification.toolWindow().error(e.getProject(), TalaResourceBundle.getString("General.FailedNotification") + message);
                AoneToolWindowService service = AoneToolWindowService.getInstance(project);
                AoneReviewListWindow window = service.getAoneReviewListWindow();
                // The list is reloaded on failure as well, so the view shows the current server
                // state rather than an assumed result.
                window.refreshReviewList();

                // also need to refresh detail tab
                AoneReviewDetailWindow win = (AoneReviewDetailWindow) (e.getDataContext().getData(TalaDataKeys.AONE_REVIEW_DETAIL_WINDOW.getKey()));
                if (win != null) {
                    win.refresh();
                }
            }
        };
        // The presenter reports back through the view's onEditSuccess or onEditFail.
        AoneReviewAcceptPresenter presenter = new AoneReviewAcceptPresenter(e.getProject(), view);

        // accept runs only from the dialog's callback, so nothing is sent unless the user
        // confirms.
        new NotificationDialog(e.getProject(), TalaResourceBundle.getString("Action.AoneReviewApproveAction.Confirm"), () -> {
            presenter.accept(aoneReviewOp.get().getId(), aoneReviewOp.get().getProjectId(),traceId);
        }).show();
    }

    @Override
    protected boolean isAdditionalConditionMet(Pair<AoneReviewViewEnum, Optional<AoneReview>> review) {
        // Only the author and reviewer list views can enable approving, whatever the review's
        // state.
        boolean viewMatch = AoneReviewViewEnum.AUTHOR_LIST_VIEW.equals(review.getFirst()) || AoneReviewViewEnum.REVIEWER_LIST_VIEW.equals(review.getFirst());
        boolean stateMatch = false;
        if (review.getSecond().isPresent()) {
            AoneApproveCheckResult approveCheckResult = review.getSecond().get().getApproveCheckResult();
            // An UNSATISFIED total check result blocks approval at once and sets the blocking
            // text, before the approval status is looked at.
            if(TotalCheckResultEnum.UNSATISFIED.getName().equals(approveCheckResult.getTotalCheckResult())){
                setNewText(TalaResourceBundle.getString("ActionName.TalaBlockUnsatisfied"));
                return false;
            }
            ApproveStatus approveStatus = review.getSecond().get().getApproveStatus();
            // READY_APPROVE enables the action without looking at assignees.
            if (ApproveStatusEnum.READY_APPROVE.getName().equals(approveStatus.getApproveStatus().getName())) {
                stateMatch = true;
            } else if (ApproveStatusEnum.APPROVED.getName().equals(approveStatus.getApproveStatus().getName())) {
                // An APPROVED review stays approvable unless the current user is an assignee whose
                // own status is APPROVED. For example, with assignees A (approved) and B
                // (pending), user A gets false and the "already approved" text, while user B gets
                // true. If the current user is null, the result stays true.
                List<AoneReviewer> assigneeListItemList = review.getSecond().get().getAssignees();
                AoneUser aoneUser = AoneUserUtil.getCurrentUser(null);
                stateMatch = Boolean.TRUE;
                if (aoneUser != null) {
                    for (AoneReviewer reviewer : assigneeListItemList) {
                        if (reviewer != null) {
                            if (reviewer.getExternUid() != null && reviewer.getExternUid().equals(aoneUser.getExternUid())) {
                                if (AoneReviewerStatusEnum.APPROVED.getCode().equals(reviewer.getStatus())) {
                                    stateMatch = Boolean.FALSE;
                                    setNewText(TalaResourceBundle.getString("ActionName.TalaAlreadyApproved"));
                                }
                            }
                        }
                    }
                }
            } else if (ApproveStatusEnum.NO_ACCESS.getName().equals(approveStatus.getApproveStatus().getName())) {
                // NO_ACCESS disables the action and shows the no-access text.
                stateMatch = Boolean.FALSE;
                setNewText(TalaResourceBundle.getString("ActionName.TalaNoAccess"));
            } else {
                // Any other approval status disables the action with the not-allowed text.
                stateMatch = Boolean.FALSE;
                setNewText(TalaResourceBundle.getString("ActionName.TalaMethodNotAllowed"));
            }
        }
        // The replacement text is cleared only when the action is enabled. With no selected
        // review, stateMatch stays false and the text is left as it was.
        if (Boolean.TRUE.equals(stateMatch)) {
            setNewText("");
        }
        // Both the view and the state must match for the action to be enabled.
        return viewMatch && stateMatch;
    }
}
