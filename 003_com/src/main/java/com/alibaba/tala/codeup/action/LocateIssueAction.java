/*
 * Moves the editor to the code location of a review issue chosen in the issue list. update enables
 * the action only when an issue is present and the current project's VCS name matches the issue's
 * app, ignoring case. actionPerformed builds a callback to the host list view and runs locateIssue
 * through LoginUtil.loginAndDo. locateIssue hands the work to FileUtil.locate and reports the
 * result to the callback, showing a "Located!" notice on success.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.UsageRecordAware;
import com.alibaba.tala.codeup.callback.IssueCallback;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.ReviewIssue;
import com.alibaba.tala.codeup.util.FileUtil;
import com.alibaba.tala.codeup.util.LoginUtil;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.util.Utils;
import com.alibaba.tala.codeup.util.VcsUtil;
import com.alibaba.tala.codeup.view.IssueListView;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class LocateIssueAction extends DumbAwareAction implements UsageRecordAware {

    public LocateIssueAction() {
        super(TalaResourceBundle.getString("ActionName.LocateIssue"));
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        // With no usable project, the presentation is returned as it was, neither enabled nor
        // disabled.
        if (project == null || project.isDisposed()) {
            return;
        }

        DataContext context = e.getDataContext();
        ReviewIssue issue = (ReviewIssue) context.getData(TalaDataKeys.ISSUE_ACTION_DATA.getKey());
        if (issue == null) {
            e.getPresentation().setEnabled(false);
            return;
        }

        String projectName = VcsUtil.getProjectName(project);
        // When no project name can be found, the enabled state is left untouched rather than set,
        // so the app check is skipped.
        if (Utils.isBlank(projectName)) {
            return;
        }
        // Compared ignoring case: an app of "Shop" enables the action in a project named "shop",
        // while "shop-api" disables it.
        if (!projectName.equalsIgnoreCase(issue.getApp())) {
            e.getPresentation().setEnabled(false);
            return;
        }
        e.getPresentation().setEnabled(true);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        addStat(e);
        Project project = e.getProject();
        // Returns without any message when there is no live project or no issue in the data
        // context.
        if (project == null || project.isDisposed()) {
            return;
        }

        DataContext dataContext = e.getDataContext();
        ReviewIssue issue = (ReviewIssue) dataContext.getData(TalaDataKeys.ISSUE_ACTION_DATA.getKey());
        // listView may be null, and each callback hook checks it before forwarding.
        IssueListView listView = (IssueListView)dataContext.getData(TalaDataKeys.ISSUE_LIST_HOST.getKey());
        if (issue == null) {
            return;
        }

        IssueCallback callback = new IssueCallback() {

            @Override
            public void onLocateSuccess(ReviewIssue issue) {
                if (listView != null) {
                    listView.onLocateIssueSuccess(issue);
                }
            }

            @Override
            public void onLocateFail() {
                if (listView != null) {
                    listView.onLocateIssueFail("locateIssue Error");
                }
            }
        };

        // Locating runs inside loginAndDo, so it happens after the login step. Results reach the
        // list view only through the callback.
        LoginUtil.loginAndDo(e, () -> locateIssue(project, issue, callback));
    }

    /**
     * scroll to issue line on editor
     */
    private void locateIssue(Project project, ReviewIssue issue, IssueCallback callback) {
        // A null issue or one without a file path fails at once without calling FileUtil.
        if (issue == null || issue.getFilePath() == null) {
            callback.onLocateFail();
            return;
        }
        // FileUtil.locate reports whether it reached the location. The notice is shown only on
        // success, after the list view has been told.
        boolean ok = FileUtil.locate(project, issue);
        if (ok) {
            callback.onLocateSuccess(issue);
            TalaNotification.toolWindow().info(project, "Located!");
        } else {
            callback.onLocateFail();
        }
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.ISSUE_LOCATE;
    }
}
