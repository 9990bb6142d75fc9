/*
 * Deletes a review issue chosen in an issue list. The update check enables it from the
 * delete-enable flag in the data context. A click records usage, needs an open project plus the
 * issue and its list view from the context, and after login asks for confirmation in
 * DeleteIssueDialog before calling the model's delete. Success or failure reaches the list view
 * through an IssueCallback, and success hands back the clicked issue itself.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.UsageRecordAware;
import com.alibaba.tala.codeup.callback.IssueCallback;
import com.alibaba.tala.codeup.core.RetrofitService;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.core.rest.service.ReviewIssueRestService;
import com.alibaba.tala.codeup.model.ReviewIssueModel;
import com.alibaba.tala.codeup.model.ReviewIssueModelImpl;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.ReviewIssue;
import com.alibaba.tala.codeup.model.enums.IssueStatusEnum;
import com.alibaba.tala.codeup.model.request.UpdateIssueRequest;
import com.alibaba.tala.codeup.ui.issue.DeleteIssueDialog;
import com.alibaba.tala.codeup.util.ActionUtil;
import com.alibaba.tala.codeup.util.LoginUtil;
import com.alibaba.tala.codeup.view.IssueListView;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;

public class DeleteIssueAction extends DumbAwareAction implements UsageRecordAware {

    /**
     * Static logger for a missing service and for delete failures.
     */
    private static final Logger LOG = Logger.getInstance(DeleteIssueAction.class);

    public DeleteIssueAction() {
        super(TalaResourceBundle.getString("ActionName.DeleteIssue"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.ISSUE_DELETE;
    }

    @Override
    public void update(@SuppressWarnings("NullableProblems") AnActionEvent e) {
        // Visibility comes only from ActionUtil and the context flag, and the base update is not
        // called.
        ActionUtil.checkEnable(TalaDataKeys.ISSUE_ACTION_DELETE_ENABLE.getKey(), e);
    }

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void actionPerformed(@SuppressWarnings("NullableProblems") AnActionEvent event) {
        // Usage is counted before the project check, so clicks that stop early are still recorded.
        this.addStat(event);
        Project project = event.getProject();
        if (project == null || project.isDisposed()) {
            return;
        }
        DataContext dataContext = event.getDataContext();
        ReviewIssue reviewIssue = (ReviewIssue) dataContext.getData(TalaDataKeys.ISSUE_ACTION_DATA.getKey());
        IssueListView listView = (IssueListView) dataContext.getData(TalaDataKeys.ISSUE_LIST_HOST.getKey());
        // A missing list view aborts the action, which lets the callbacks call it without null
        // checks.
        if (null == reviewIssue || listView == null) {
            return;
        }
        IssueCallback callback = new IssueCallback() {
            @Override
            public void onDeleteSuccess(ReviewIssue issue) {
                listView.onDeleteIssueSuccess(issue);
            }

            @Override
            public void onDeleteFail() {
                listView.onDeleteIssueFail("deleteIssue Error");
            }
        };
        LoginUtil.loginAndDo(event, () -> {
            deleteIssue(project, reviewIssue, callback);
        });
    }

    private void deleteIssue(Project project, ReviewIssue reviewIssue,
                            IssueCallback callback) {
        // A null service is logged and the method returns before any dialog appears and without
        // calling a callback.
        ReviewIssueRestService service = RetrofitService.getInstance().create(ReviewIssueRestService.class);
        if (null == service) {
            LOG.info("删除issue, 获取restful service失败");
            return;
        }
        ReviewIssueModel model = new ReviewIssueModelImpl(service);
        UpdateIssueRequest request = new UpdateIssueRequest();
        request.setStatus(IssueStatusEnum.CLOSED.getName());
        DeleteIssueDialog dialog = new DeleteIssueDialog(project);
        // Cancelling the confirmation leaves the issue untouched and fires no callback.
        if(dialog.showAndGet()) {
            // Any exception from the delete call is logged and reported through onDeleteFail with
            // a fixed message.
            try {
                model.deleteIssue(reviewIssue.getId());
                callback.onDeleteSuccess(reviewIssue);
            } catch (Exception e) {
                LOG.info("关闭issue异常", e);
                callback.onDeleteFail();
            }
        }
    }

}
