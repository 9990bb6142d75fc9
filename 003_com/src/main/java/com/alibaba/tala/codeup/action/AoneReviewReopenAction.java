/*
 * Offers a reopen command for a review in the CLOSED state that is selected in the author or
 * reviewer list view. isAdditionalConditionMet decides availability from the view and the review
 * state. doActionPerformed reads the selection and builds an anonymous ReviewEditView plus an
 * AoneReviewEditPresenter for it. Only after the user confirms a NotificationDialog does the
 * presenter send an update carrying the REOPEN state event. One trace id, created before the
 * dialog, is shared by the update call and by both callbacks, which record the outcome, notify the
 * tool window and, on success, refresh the list and any open detail window.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.AoneReviewSelectionSensitiveAction;
import com.alibaba.tala.codeup.core.AoneToolWindowService;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.enums.AoneReviewOperationEnum;
import com.alibaba.tala.codeup.model.enums.AoneReviewStatusEnum;
import com.alibaba.tala.codeup.model.enums.AoneReviewViewEnum;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.model.request.UpdateAoneReviewRequest;
import com.alibaba.tala.codeup.presenter.AoneReviewEditPresenter;
import com.alibaba.tala.codeup.ui.component.NotificationDialog;
import com.alibaba.tala.codeup.ui.task.AoneReviewDetailWindow;
import com.alibaba.tala.codeup.ui.task.AoneReviewListWindow;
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

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

public class AoneReviewReopenAction extends AoneReviewSelectionSensitiveAction {

    public AoneReviewReopenAction() {
        super(TalaResourceBundle.getString("ActionName.AoneReviewReopen"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.AONE_REVIEW_REOPEN;
    }

    @Override
    public Logger getLogger() {
        return Logger.getInstance(this.getClass());
    }

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void doActionPerformed(AnActionEvent e, Map<String, Object> logContext) throws Throwable {
        // The pair holds the view the selection came from and the selected review, which may be
        // empty.
        Pair<AoneReviewViewEnum, Optional<AoneReview>> review = getSelected(e);
        Optional<AoneReview> aoneReviewOp = review.getSecond();
        // An empty selection stops here with a TalaException, before any dialog, presenter call or
        // statistics event is produced.
        if (!aoneReviewOp.isPresent()) {
            throw new TalaException("no selected review");
        }
        // Generated once and captured by the callbacks and the confirm lambda, so the update call
        // and whichever result is recorded carry the same id.
        final String traceId = PluginUtils.generateTraceId(EventTypeEnum.AONE_REVIEW_REOPEN);
        ReviewEditView<AoneReview> view = new ReviewEditView<AoneReview>() {

            // The project is captured from the event when the view is created and is used to look
            // up the tool window service on success.
            private Project project = e.getProject();

            @Override
            public void onEditSuccess(AoneReview obj) {
                PluginUtils.statDeployEnd(true, "reopen succeed", new REvent(EventTypeEnum.AONE_REVIEW_REOPEN, traceId, EventDomainEnum.CODEUP_CR.name()));
                TalaNotification.toolWindow()
                        .info(e.getProject(), TalaResourceBundle.getString("General.SuccessNotification"));
                AoneToolWindowService aoneToolWindowService = AoneToolWindowService.getInstance(project);
                AoneReviewListWindow window = aoneToolWindowService.getAoneReviewListWindow();
                window.refreshReviewList();
                // The detail window comes from the data context of the original click; it is null
                // when the action ran from a list with no detail window in that context, and then
                // only the list is refreshed.
                AoneReviewDetailWindow win = ((AoneReviewDetailWindow) e.getDataContext().getData(TalaDataKeys.AONE_REVIEW_DETAIL_WINDOW.getKey()));
                if (win != null) {
                    win.refresh();
                }
            }

            @Override
            public void onEditFail(String message) {
                PluginUtils.statDeployEnd(false, "reopen failed", new REvent(EventTypeEnum.AONE_REVIEW_REOPEN, traceId, EventDomainEnum.CODEUP_CR.name()));
                // The failure message is appended directly after the localized prefix, with no
                // separator added here.
                TalaNotification.toolWindow().error(e.getProject(), TalaResourceBundle.getString("General.FailedNotification") + message);
            }
        };
        // The presenter receives the view above, so the result of its update call is handled by
        // onEditSuccess or onEditFail.
        AoneReviewEditPresenter presenter = new AoneReviewEditPresenter(e.getProject(), view);

        // Only the state event is set on the request; no other review fields are sent.
        UpdateAoneReviewRequest request = UpdateAoneReviewRequest.builder()
                .stateEvent(AoneReviewOperationEnum.REOPEN.getCode())
                .build();
        // Nothing is sent until the user confirms; cancelling runs no update and records no end
        // event. The lambda passes the review's id and project id together with the shared trace
        // id.
        new NotificationDialog(e.getProject(), TalaResourceBundle.getString("Action.AoneReviewReopenAction.Confirm"), () -> {
            presenter.update(aoneReviewOp.get().getId(), aoneReviewOp.get().getProjectId(), traceId, EventTypeEnum.AONE_REVIEW_REOPEN, request);
        }).show();
    }

    @Override
    protected boolean isAdditionalConditionMet(Pair<AoneReviewViewEnum, Optional<AoneReview>> review) {
        // r1 holds only for the author and reviewer list views; any other view makes the action
        // unavailable.
        boolean r1 = AoneReviewViewEnum.AUTHOR_LIST_VIEW.equals(review.first) || AoneReviewViewEnum.REVIEWER_LIST_VIEW.equals(review.first);
        boolean r2 = false;
        if (review.second.isPresent()) {
            String state = review.second.get().getState();
            // The allowed states form a one-element array, so only a review whose state equals the
            // CLOSED code qualifies; for example an open review gives r2 false.
            r2 = Arrays.stream(new AoneReviewStatusEnum[]{AoneReviewStatusEnum.CLOSED})
                    .map(AoneReviewStatusEnum::getCode).anyMatch(state::equals);
        }
        // Both the view check and the state check must hold for the action to be offered.
        return r1 && r2;
    }

}
