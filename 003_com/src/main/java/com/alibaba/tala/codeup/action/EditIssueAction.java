/*
 * Opens an existing review issue from an issue list in IssueEditorDialog after login. Enabling
 * follows the edit-enable flag in the data context. A click needs an open project plus both the
 * issue and its list view, and edit success or failure is reported to that list view through an
 * IssueCallback.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.UsageRecordAware;
import com.alibaba.tala.codeup.callback.IssueCallback;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.ReviewIssue;
import com.alibaba.tala.codeup.ui.issue.IssueEditorDialog;
import com.alibaba.tala.codeup.util.ActionUtil;
import com.alibaba.tala.codeup.util.LoginUtil;
import com.alibaba.tala.codeup.view.IssueListView;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;

public class EditIssueAction extends DumbAwareAction implements UsageRecordAware {

    public EditIssueAction() {
        super(TalaResourceBundle.getString("ActionName.EditIssue"));
    }

    @Override
    @SuppressWarnings({"NullableProblems"})
    public void update(AnActionEvent event) {
        // The base update is bypassed, so ActionUtil's flag check alone decides whether the action
        // is enabled.
        ActionUtil.checkEnable(TalaDataKeys.ISSUE_ACTION_EDIT_ENABLE.getKey(),  event);
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.ISSUE_EDIT;
    }

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void actionPerformed(@SuppressWarnings("NullableProblems") AnActionEvent event) {
        // Usage is counted before any check, so clicks that stop early are recorded too.
        this.addStat(event);
        Project project = event.getProject();
        if (project == null || project.isDisposed()) {
            return;
        }
        DataContext dataContext = event.getDataContext();
        ReviewIssue reviewIssue = (ReviewIssue) dataContext.getData(TalaDataKeys.ISSUE_ACTION_DATA.getKey());
        IssueListView listView = (IssueListView) dataContext.getData(TalaDataKeys.ISSUE_LIST_HOST.getKey());
        // Both values are required because the callbacks call the list view without null checks.
        if (null == reviewIssue || listView == null) {
            return;
        }
        IssueCallback callback = new IssueCallback() {
            @Override
            public void onEditSuccess(ReviewIssue issue) {
                listView.onEditIssueSuccess(issue);
            }

            @Override
            public void onEditFail() {
                listView.onEditIssueFail("editIssue Error");
            }
        };
        LoginUtil.loginAndDo(event, () -> {
            // false marks an existing issue, where CreateIssueAction passes true; showAndGet
            // blocks until the modal dialog closes, and its boolean result is ignored.
            IssueEditorDialog dialog = new IssueEditorDialog(project, reviewIssue, callback, false);
            dialog.showAndGet();
        });
    }
}
