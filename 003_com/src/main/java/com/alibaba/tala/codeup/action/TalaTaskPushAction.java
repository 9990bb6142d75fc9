/*
 * Marks the selected review task as done for the current user's role. In the author list view it
 * sets the whole task's status to DONE and is enabled only while the task is ONGOING. In the
 * reviewer list view it sets only the logged-in user's participant status to DONE and is enabled
 * only when that user is a reviewer participant whose status is ONGOING. The update goes through
 * TalaReviewTaskModelImpl, built on a REST service created by RetrofitService. Success posts a
 * notification and refreshes the task list; any failure posts a notification and throws
 * TalaException.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.TalaTaskSelectionSensitiveAction;
import com.alibaba.tala.codeup.core.RetrofitService;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.core.TalaToolWindowService;
import com.alibaba.tala.codeup.core.rest.service.TalaReviewTaskRestService;
import com.alibaba.tala.codeup.model.TalaReviewTaskModelImpl;
import com.alibaba.tala.codeup.model.entity.TalaReviewTask;
import com.alibaba.tala.codeup.model.entity.TalaReviewTaskParticipant;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskSearchModeEnum;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskStatusEnum;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskViewEnum;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.model.request.UpdateTalaReviewTaskRequest;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.alibaba.tala.codeup.ui.task.TalaTaskListWindow;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

public class TalaTaskPushAction extends TalaTaskSelectionSensitiveAction {

    public TalaTaskPushAction() {
        super(TalaResourceBundle.getString("ActionName.TalaTaskPush"));
    }

    @Override
    public Logger getLogger() {
        return Logger.getInstance(this.getClass());
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.TALA_TASK_PUSH;
    }

    @Override
    protected boolean isAdditionalConditionMet(Pair<TalaReviewTaskViewEnum, Optional<TalaReviewTask>> task) {
        // For authors, the whole task's status must be ONGOING, so a task already marked DONE
        // cannot be pushed again.
        if (TalaReviewTaskViewEnum.AUTHOR_LIST_VIEW == task.first) {
            return task.second.isPresent()
                    && TalaReviewTaskStatusEnum.ONGOING.getCode().equals(task.second.get().getTaskStatus());
        } else if (TalaReviewTaskViewEnum.REVIEWER_LIST_VIEW == task.first) {
            // The logged-in user's empId identifies which participant entry belongs to the current
            // reviewer.
            String userId = TalaForCodeupApplicationSetting.getInstance().loginUser.getEmpId();
            if (!task.second.isPresent()) { return false; }
            // A participant matches only if its empId equals the user's and its type equals the
            // REVIEWER code; entries of other types for the same user are ignored.
            Optional<TalaReviewTaskParticipant> participantOp = task.second.get().getParticipants().stream()
                .filter(x ->
                    userId.equals(x.getParticipant().getEmpId())
                        && TalaReviewTaskSearchModeEnum.REVIEWER.getCode().equals(x.getType()))
                .findFirst();
            return participantOp.isPresent()
                    && TalaReviewTaskStatusEnum.ONGOING.getCode().equals(participantOp.get().getParticipantStatus());
        }
        // Any view other than the author or reviewer list keeps the action disabled.
        return false;
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void doActionPerformed(@NotNull AnActionEvent e, @NotNull Map<String, Object> logContext) throws Throwable {
        TalaReviewTaskRestService service = RetrofitService.getInstance().create(TalaReviewTaskRestService.class);
        // The REST service must exist before any request is built, otherwise the action throws.
        if (service == null) { throw new TalaException("TalaReviewTaskRestService uninitialized."); }
        Pair<TalaReviewTaskViewEnum, Optional<TalaReviewTask>> selected = this.getSelected(e);
        logContext.put("selectedTask", selected);
        if (!selected.second.isPresent()) { throw new TalaException("No task selected."); }
        // The empId keys the participant status map in the reviewer request.
        String userId = TalaForCodeupApplicationSetting.getInstance().loginUser.getEmpId();
        UpdateTalaReviewTaskRequest request = null;
        //noinspection EnhancedSwitchMigration
        switch (selected.first) {
            case AUTHOR_LIST_VIEW:
                // The author request carries only the task status, changing it to DONE.
                request = UpdateTalaReviewTaskRequest.builder()
                    .status(TalaReviewTaskStatusEnum.DONE.getCode())
                    .build();
                break;
            case REVIEWER_LIST_VIEW:
                // The single-entry map sets only this user's status to DONE, so other reviewers'
                // statuses are not part of the request.
                request = UpdateTalaReviewTaskRequest.builder()
                    .participantStatus(Collections.singletonMap(userId, TalaReviewTaskStatusEnum.DONE.getCode()))
                    .build();
                break;
            // Views other than author and reviewer are already excluded by
            // isAdditionalConditionMet, and reaching this case throws.
            default:
                throw new TalaException("User other than author and reviewer is not supposed to push task.");
        }
        try {
            // updateTask is called directly inside doActionPerformed, and the refresh below runs
            // only after it returns without throwing.
            new TalaReviewTaskModelImpl(service).updateTask(selected.second.get().getId(), request);
            TalaNotification.toolWindow().info(e.getProject(), TalaResourceBundle.getString("Action.TalaTaskPush.SuccessNotification"));
            TalaTaskListWindow taskWindow =
                TalaToolWindowService.getInstance(e.getProject()).getTalaTaskListWindow();
            if (taskWindow != null) {
                taskWindow.refreshTaskList();
            }
        } catch (Exception ex) {
            TalaNotification.toolWindow().info(e.getProject(), TalaResourceBundle.getString("Action.TalaTaskPush.FailNotification"));
            throw new TalaException("updateTask error");
        }
    }
}
