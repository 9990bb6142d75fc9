/*
 * Merges the selected review after the user confirms a merge type. The choices come from a stored
 * merge-type model: it is reset when its list is null or contains null, and falls back to NO_FF
 * when the list is empty. A presenter performs the merge and reports to an inline view, which
 * records the result under the trace id, notifies the user and refreshes the list and any open
 * detail window. isAdditionalConditionMet limits the action to the author and reviewer list views
 * and to accepted reviews, and relabels it to explain why a conflicting or unapproved review
 * cannot be merged.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.AoneReviewSelectionSensitiveAction;
import com.alibaba.tala.codeup.core.AoneToolWindowService;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.AoneApproveCheckResult;
import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.entity.MergeTypeModel;
import com.alibaba.tala.codeup.model.enums.AoneReviewStatusEnum;
import com.alibaba.tala.codeup.model.enums.AoneReviewViewEnum;
import com.alibaba.tala.codeup.model.enums.MergeStatusEnum;
import com.alibaba.tala.codeup.model.enums.MergeTypeEnum;
import com.alibaba.tala.codeup.model.enums.TotalCheckResultEnum;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.model.request.MergeMergeRequest;
import com.alibaba.tala.codeup.presenter.AoneReviewMergePresenter;
import com.alibaba.tala.codeup.ui.component.NotificationWithComboBoxDialog;
import com.alibaba.tala.codeup.ui.task.AoneReviewDetailWindow;
import com.alibaba.tala.codeup.ui.task.AoneReviewListWindow;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.util.Utils;
import com.alibaba.tala.codeup.view.ReviewEditView;
import com.tordenix.intellij.config.MergeTypeStore;
import com.tordenix.intellij.core.EventDomainEnum;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class AoneReviewMergeAction extends AoneReviewSelectionSensitiveAction {
    public AoneReviewMergeAction() {
        super(TalaResourceBundle.getString("ActionName.AoneReviewMerge"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.AONE_REVIEW_MERGE;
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
        // Without a selected review the action aborts before any dialog or request.
        Optional<AoneReview> aoneReviewOp = getSelected(e).second;
        if (!aoneReviewOp.isPresent()) {
            throw new TalaException("no selected review");
        }
        // A local trace id, captured by both view handlers; because it is not a field, overlapping
        // runs do not share it.
        String traceId = PluginUtils.generateTraceId(EventTypeEnum.AONE_REVIEW_MERGE);
        ReviewEditView<AoneReview> view = new ReviewEditView<AoneReview>() {
            private Project project = e.getProject();

            @Override
            public void onEditSuccess(AoneReview review) {
                PluginUtils.statDeployEnd(true, "merge succeed", new REvent(EventTypeEnum.AONE_REVIEW_MERGE, traceId, EventDomainEnum.CODEUP_CR.name()));
                TalaNotification.toolWindow().info(e.getProject(),TalaResourceBundle.getString("Action.AOneReviewMergeAction.Success"));

                AoneToolWindowService service = AoneToolWindowService.getInstance(project);
                AoneReviewListWindow window = service.getAoneReviewListWindow();
                window.refreshReviewList();

                AoneReviewDetailWindow win = (AoneReviewDetailWindow) e.getDataContext().getData(TalaDataKeys.AONE_REVIEW_DETAIL_WINDOW.getKey());
                if (win != null) {
                    win.refresh();
                }

            }

            @Override
            public void onEditFail(String message) {
                // The statistics record a fixed "merge failed" text, while the notification shows
                // the actual message.
                PluginUtils.statDeployEnd(false, "merge failed", new REvent(EventTypeEnum.AONE_REVIEW_MERGE, traceId, EventDomainEnum.CODEUP_CR.name()));
                TalaNotification.toolWindow().error(e.getProject(),TalaResourceBundle.getString("General.FailedNotification")+ message);

                AoneToolWindowService service = AoneToolWindowService.getInstance(project);
                AoneReviewListWindow window = service.getAoneReviewListWindow();
                window.refreshReviewList();

                AoneReviewDetailWindow win = (AoneReviewDetailWindow) e.getDataContext().getData(TalaDataKeys.AONE_REVIEW_DETAIL_WINDOW.getKey());
                if (win != null) {
                    win.refresh();
                }
            }
        };

        // Only the merge type is set on this request, after the user confirms below.
        MergeMergeRequest mergeMergeRequest = new MergeMergeRequest();
        AoneReviewMergePresenter presenter = new AoneReviewMergePresenter(e.getProject(), view);

        MergeTypeModel mergeTypeModel = (ServiceManager.getService(MergeTypeStore.class)).getModel();
        List<MergeTypeEnum> mergeTypeEnumList = mergeTypeModel.getMergeTypeEnum();
        // A null list, or one with a null entry, is replaced by a new empty list, and the model is
        // written back to the store so the bad value is not read again.
        if (mergeTypeEnumList == null || mergeTypeEnumList.contains(null)) {
            mergeTypeEnumList = new ArrayList<MergeTypeEnum>();
            mergeTypeModel.setMergeTypeEnum(mergeTypeEnumList);
            (ServiceManager.getService(MergeTypeStore.class)).setModel(mergeTypeModel);
        }
        // An empty list gets NO_FF so the dialog always offers at least one choice.
        if (mergeTypeEnumList.isEmpty()) {
            mergeTypeEnumList.add(MergeTypeEnum.NO_FF);
        }
        NotificationWithComboBoxDialog dialog = new NotificationWithComboBoxDialog(e.getProject(), "Are you sure to merge in this way?", mergeTypeEnumList
        );
        dialog.show();
        // Cancelling, or confirming with a blank choice, returns without merging and records no
        // statistics.
        if(dialog.isOK() && Utils.isNotBlank(dialog.getSelectedStatus())){
            mergeMergeRequest.setMergeType(dialog.getSelectedStatus());
            // The presenter gets the review id, its project id and the trace id; the outcome
            // reaches the view's handlers.
            presenter.merge(aoneReviewOp.get().getId(), aoneReviewOp.get().getProjectId(), traceId, mergeMergeRequest);
        }
    }

    @Override
    protected boolean isAdditionalConditionMet(Pair<AoneReviewViewEnum, Optional<AoneReview>> review) {
        boolean viewMatch = AoneReviewViewEnum.AUTHOR_LIST_VIEW.equals(review.first)
                || AoneReviewViewEnum.REVIEWER_LIST_VIEW.equals(review.first);
        boolean stateMatch = false;
        if(review.second.isPresent()) {
            String mergeStatus = review.second.get().getMergeStatus();
            if(MergeStatusEnum.CANNOT_BE_MERGE.getName().equals(mergeStatus)) {
                setNewText(TalaResourceBundle.getString("ActionName.TalaCodeConflict"));
                return false;
            }
            AoneApproveCheckResult approveCheckResult = review.second.get().getApproveCheckResult();
            if(TotalCheckResultEnum.UNSATISFIED.getName().equals(approveCheckResult.getTotalCheckResult())) {
                setNewText(TalaResourceBundle.getString("ActionName.TalaBlockUnsatisfied"));
                return false;
            }
            final String state = review.second.get().getState();
            // The state must equal the code of one of the listed statuses, and ACCEPTED is the
            // only one. For example, an accepted review in the reviewer list view enables the
            // action.
            stateMatch = Arrays.stream(new AoneReviewStatusEnum[]{AoneReviewStatusEnum.ACCEPTED}).map(AoneReviewStatusEnum::getCode).anyMatch(
                state::equals
            );
            setNewText("");
        }
        return viewMatch && stateMatch;
    }
}
