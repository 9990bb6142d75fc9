/*
 * Lets a user change the status of the review issue the action was invoked on, and reports the
 * result to the issue list that hosts it. doActionPerformed reads the issue and the host view from
 * the data context and asks for a new status in a dialog. It then shows a confirmation dialog with
 * a notification checkbox, and that dialog's handler calls changeIssueStatus. changeIssueStatus
 * builds an update request, sends it through the REST service and reports success or failure to an
 * IssueCallback, which forwards to the list view when one exists.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.GeneralDumbAwareAction;
import com.alibaba.tala.codeup.callback.IssueCallback;
import com.alibaba.tala.codeup.core.RetrofitService;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.core.rest.service.ReviewIssueRestService;
import com.alibaba.tala.codeup.model.ReviewIssueModel;
import com.alibaba.tala.codeup.model.ReviewIssueModelImpl;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.ReviewIssue;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.model.request.UpdateIssueRequest;
import com.alibaba.tala.codeup.ui.component.NotificationWithCheckBoxDialog;
import com.alibaba.tala.codeup.ui.issue.ChooseIssueStatusDialog;
import com.alibaba.tala.codeup.util.ActionUtil;
import com.alibaba.tala.codeup.util.Utils;
import com.alibaba.tala.codeup.view.IssueListView;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.Map;

public class IssueChangeStatusAction extends GeneralDumbAwareAction {

    @Override
    public Logger getLogger() {
        return Logger.getInstance(this.getClass());
    }

    public IssueChangeStatusAction() {
        super(TalaResourceBundle.getString("ActionName.IssueChangeStatus"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.ISSUE_CHANGE_STATUS;
    }

    @Override
    public void doUpdate(@NotNull AnActionEvent e, Map<String, Object> optionContent) throws Throwable {
        // The enabled state comes from the ISSUE_ACTION_EDIT_ENABLE flag that the host puts in the
        // data context, so the host decides when editing is allowed, not this action.
        ActionUtil.checkEnable(TalaDataKeys.ISSUE_ACTION_EDIT_ENABLE.getKey(), e);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        // update reads from the Swing data context, so it is kept on the event dispatch thread.
        return ActionUpdateThread.EDT;
    }

    @Override
    public void doActionPerformed(@NotNull AnActionEvent e, Map<String, Object> optionContent) throws Throwable {
        Project project = e.getProject();
        DataContext dataContext = e.getDataContext();
        // Both values come from the component that fired the action. listView may be null, and the
        // callbacks below check it before each use.
        ReviewIssue issue = (ReviewIssue)dataContext.getData(TalaDataKeys.ISSUE_ACTION_DATA.getKey());
        IssueListView listView = (IssueListView)dataContext.getData(TalaDataKeys.ISSUE_LIST_HOST.getKey());
        // A missing issue ends the action with an exception, while LocateIssueAction just returns
        // in the same case.
        if (issue == null) {
            throw new TalaException("issue not found");
        }
        // The issue is stored in optionContent, the map the base class passes in alongside the
        // event.
        optionContent.put("issue", issue);

        ChooseIssueStatusDialog dialog = new ChooseIssueStatusDialog(project);
        dialog.show();
        // Cancelling the dialog skips everything. An OK with a blank selection also returns
        // without sending any request.
        if (dialog.isOK()) {
            if (!Utils.isNotBlank(dialog.getSelectedStatus())) {
                return;
            }

            // Only the edit hooks are overridden. The list view, if present, gets either the
            // updated issue from the server or a fixed failure message.
            IssueCallback callback = new IssueCallback() {

                @Override
                public void onEditSuccess(ReviewIssue issue) {
                    if (listView != null) {
                        listView.onEditIssueSuccess(issue);
                    }
                }

                @Override
                public void onEditFail() {
                    if (listView != null) {
                        listView.onEditIssueFail("Failed to change issue status");
                    }

                }
            };

            // The status change is made from this handler, which receives whether the notification
            // box was ticked. The issue id and selected status are read when the handler runs.
            NotificationWithCheckBoxDialog notificationDialog = new NotificationWithCheckBoxDialog(
                    project,
                    TalaResourceBundle.getString("Action.IssueChangeStatusAction.Confirm"),
                    TalaResourceBundle.getString("General.SendDingtalkNotification"),
                    checked -> {
                        changeIssueStatus(issue.getId(), dialog.getSelectedStatus(), checked, callback);
                    }
            );
            notificationDialog.show();

        }
    }

    /**
     * Change the status of a review issue.
     */
    private void changeIssueStatus(int issueId, String newStatus, boolean notificationOfDingtalk,
                                   IssueCallback callback) {

        // Call api
        ReviewIssueRestService issueRestService = RetrofitService.getInstance().create(ReviewIssueRestService.class);
        // Fails before any request is built when the REST factory returns no service.
        if (null == issueRestService) {
            throw new TalaException("ReviewIssueRestService uninitialized");
        }
        ReviewIssueModel model = new ReviewIssueModelImpl(issueRestService);
        UpdateIssueRequest request = UpdateIssueRequest.builder()
                        .status(newStatus).build();
        // When the box was ticked, the request carries a JSON notification option with notify set
        // to true. Otherwise it carries only the new status.
        if (notificationOfDingtalk) {
            request.setNotificationOption("{\"notify\":\"true\"}");
        }
        // On any failure the callback is told first, so the list view can react, and then the
        // error is rethrown with the original cause attached.
        try {
            ReviewIssue updatedIssue = model.updateIssue(issueId, request);
            callback.onEditSuccess(updatedIssue);
        } catch (Exception ex) {
            callback.onEditFail();
            throw new TalaException("failed to edit issue status", ex);
        }
    }

}
