/*
 * Closes a review issue picked in an issue list. The update check enables the action from a flag
 * in the data context, and a click reads the issue and its hosting list view from that same
 * context. After login, a confirm dialog with a notify checkbox hands the checkbox state to
 * closeIssue, which sends a CLOSED status update through a model built over a newly created REST
 * service. Results reach the list view through an IssueCallback, and on success it gets the issue
 * the server returned.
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
import com.alibaba.tala.codeup.model.enums.IssueStatusEnum;
import com.alibaba.tala.codeup.model.request.UpdateIssueRequest;
import com.alibaba.tala.codeup.ui.component.NotificationWithCheckBoxDialog;
import com.alibaba.tala.codeup.util.ActionUtil;
import com.alibaba.tala.codeup.util.LoginUtil;
import com.alibaba.tala.codeup.view.IssueListView;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.Map;

public class CloseIssueAction extends GeneralDumbAwareAction {

    /**
     * Static logger used by closeIssue; getLogger hands out a separate instance keyed on the
     * runtime class.
     */
    private static final Logger LOG = Logger.getInstance(CloseIssueAction.class);

    public CloseIssueAction() {
        super(TalaResourceBundle.getString("ActionName.CloseIssue"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.ISSUE_CLOSE;
    }

    @Override
    public Logger getLogger() {
        return Logger.getInstance(this.getClass());
    }

    @Override
    public void doUpdate(AnActionEvent event, Map<String, Object> actionLogContext) throws Throwable {
        // Enabling is delegated to ActionUtil and keyed on the close-enable flag the host puts in
        // the data context.
        ActionUtil.checkEnable(TalaDataKeys.ISSUE_ACTION_CLOSE_ENABLE.getKey(), event);
    }

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void doActionPerformed(@SuppressWarnings("NullableProblems") AnActionEvent event, Map<String, Object> actionLogContext) throws Throwable {
        Project project = event.getProject();
        DataContext dataContext = event.getDataContext();
        ReviewIssue reviewIssue = (ReviewIssue) dataContext.getData(TalaDataKeys.ISSUE_ACTION_DATA.getKey());
        IssueListView listView = (IssueListView) dataContext.getData(TalaDataKeys.ISSUE_LIST_HOST.getKey());
        // Without an issue there is nothing to close; a missing list view is tolerated and only
        // makes the callbacks do nothing.
        if (null == reviewIssue) {
            return;
        }
        IssueCallback callback = new IssueCallback() {
            @Override
            public void onCloseSuccess(ReviewIssue issue) {
                if (listView != null) {
                    listView.onCloseIssueSuccess(issue);
                }
            }

            @Override
            public void onCloseFail() {
                if (listView != null) {
                    listView.onCloseIssueFail("closeIssue Error");
                }
            }
        };
        // The dialog opens only after login; its lambda receives the checkbox state and passes it
        // on as isNeedNotify.
        LoginUtil.loginAndDo(event, () -> {
            new NotificationWithCheckBoxDialog(project, TalaResourceBundle.getString("Action.CloseIssueAction.Confirm"),
                    TalaResourceBundle.getString("General.SendDingtalkNotification"),
                    checkStatus ->
                        closeIssue(project, reviewIssue, checkStatus, callback)
                    ).show();
        });
    }

    private void closeIssue(Project project, ReviewIssue reviewIssue, boolean isNeedNotify,
                            IssueCallback callback) {
        // A REST proxy is created per call; a null service is logged and the close is dropped
        // without calling either callback.
        ReviewIssueRestService service = RetrofitService.getInstance().create(ReviewIssueRestService.class);
        if (null == service) {
            LOG.info("关闭issue, 获取restful service失败");
            return;
        }
        ReviewIssueModel model = new ReviewIssueModelImpl(service);
        int id = reviewIssue.getId();
        // The request carries only the CLOSED status name; the JSON notification option is added
        // solely when the checkbox was ticked.
        UpdateIssueRequest request = UpdateIssueRequest.builder().status(IssueStatusEnum.CLOSED.getName()).build();
        if (isNeedNotify) {
            request.setNotificationOption("{\"notify\":\"true\"}");
        }
        // Any exception from the update is logged and reported through onCloseFail.
        try {
            ReviewIssue issue = model.updateIssue(id, request);
            callback.onCloseSuccess(issue);
        } catch (Exception e) {
            LOG.info("关闭issue异常", e);
            callback.onCloseFail();
        }
    }

}
