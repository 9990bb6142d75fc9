/*
 * Adds an action that closes the selected review once the user confirms a dialog. The action is
 * enabled in the author and reviewer list views while the review's state is opened, reopened or
 * accepted. doActionPerformed builds an update request carrying the CLOSE state event and a trace
 * id. It passes both to the edit presenter from the dialog's callback. The presenter answers
 * through a view whose callbacks record the outcome, notify the user and refresh the list window
 * and any open detail window.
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

public class AoneReviewCloseAction extends AoneReviewSelectionSensitiveAction {
    public AoneReviewCloseAction() {
        super(TalaResourceBundle.getString("ActionName.AoneReviewClose"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.AONE_REVIEW_CLOSE;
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
        // Without a selected review the action throws TalaException, and no request or dialog is
        // created.
        Pair<AoneReviewViewEnum, Optional<AoneReview>> p = getSelected(e);
        Optional<AoneReview> aoneReviewOp = p.getSecond();
        if (!aoneReviewOp.isPresent()) {
            throw new TalaException("no selected review");
        }
        // One trace id links the update call with the success or failure statistic recorded by
        // whichever callback runs.
        String traceId = PluginUtils.generateTraceId(EventTypeEnum.AONE_REVIEW_CLOSE);
        ReviewEditView<AoneReview> view = new ReviewEditView<AoneReview>() {
            private Project project = e.getProject();

            @Override
            public void onEditSuccess(AoneReview review) {
                // Records the close as succeeded under the shared trace id.
                PluginUtils.statDeployEnd(true,
                        "close succeed",
                        new REvent(
                                EventTypeEnum.AONE_REVIEW_CLOSE,
                                traceId,
                                EventDomainEnum.CODEUP_CR.name()
                        )
                );
                TalaNotification.toolWindow().info(e.getProject(), TalaResourceBundle.getString("General.SuccessNotification"));
                AoneToolWindowService service = AoneToolWindowService.getInstance(project);
                AoneReviewListWindow window = service.getAoneReviewListWindow();
                // Reloads the review list so the closed review's new state is shown.
                window.refreshReviewList();

                // also need to refresh detail tab
                AoneReviewDetailWindow win = (AoneReviewDetailWindow) (e.getDataContext().getData(TalaDataKeys.AONE_REVIEW_DETAIL_WINDOW.getKey()));
                if (win != null) {
                    win.refresh();
                }
            }

            @Override
            public void onEditFail(String message) {
                // Records the close as failed under the same trace id. The failure message follows
                // the localized prefix.
                PluginUtils.statDeployEnd(
                        false,
                        "close failed",
                        new REvent(
                                EventTypeEnum.AONE_REVIEW_CLOSE,
                                traceId,
                                EventDomainEnum.CODEUP_CR.name()
                        )
                );
                TalaNotification.toolWindow().error(e.getProject(), TalaResourceBundle.getString("General.FailedNotification") + message);
                AoneToolWindowService service = AoneToolWindowService.getInstance(project);
                AoneReviewListWindow window = service.getAoneReviewListWindow();
                // The list is reloaded after a failure too, so it reflects the server state.
                window.refreshReviewList();

                // also need to refresh detail tab
                AoneReviewDetailWindow win = (AoneReviewDetailWindow) (e.getDataContext().getData(TalaDataKeys.AONE_REVIEW_DETAIL_WINDOW.getKey()));
                if (win != null) {
                    win.refresh();
                }
            }
        };
        // The edit presenter calls back into the view above when the update finishes.
        AoneReviewEditPresenter presenter = new AoneReviewEditPresenter(e.getProject(), view);
        // The request carries only the CLOSE operation code as its state event. It is built before
        // the dialog opens and is sent only if the user confirms.
        UpdateAoneReviewRequest request = UpdateAoneReviewRequest.builder()
                .stateEvent(AoneReviewOperationEnum.CLOSE.getCode())
                .build();

        new NotificationDialog(e.getProject(), TalaResourceBundle.getString("Action.AoneReviewCloseAction.Confirm"), () -> {
            // The event type is passed along with the trace id, so the presenter can attribute the
            // update to the close action.
            presenter.update(aoneReviewOp.get().getId(), aoneReviewOp.get().getProjectId(), traceId, EventTypeEnum.AONE_REVIEW_CLOSE, request);
        }).show();
    }

    @Override
    protected boolean isAdditionalConditionMet(Pair<AoneReviewViewEnum, Optional<AoneReview>> review) {
        // Only the two list views can enable closing.
        boolean viewMatch = AoneReviewViewEnum.AUTHOR_LIST_VIEW.equals(review.getFirst()) || AoneReviewViewEnum.REVIEWER_LIST_VIEW.equals(review.getFirst());
        boolean stateMatch = false;
        if (review.getSecond().isPresent()) {
            String state = review.getSecond().get().getState();
            // The state code is compared with the codes of OPENED, REOPENED and ACCEPTED. A review
            // whose state equals the ACCEPTED code gives true, while any other code gives false.
            stateMatch = Arrays.stream(new AoneReviewStatusEnum[]{AoneReviewStatusEnum.OPENED, AoneReviewStatusEnum.REOPENED, AoneReviewStatusEnum.ACCEPTED})
                    .map(AoneReviewStatusEnum::getCode).anyMatch(state::equals);
        }
        // With no selected review, stateMatch stays false and the action is disabled.
        return viewMatch && stateMatch;
    }
}
