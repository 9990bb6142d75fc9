/*
 * Opens the group-creation dialog after login, recording usage first. When the dialog reports a
 * new group, the callback passes it to the group settings view found in the data context and
 * resets the project's GROUP issue filter so filtering starts fresh with the new group present.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.UsageRecordAware;
import com.alibaba.tala.codeup.callback.GroupCallback;
import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.WorkGroup;
import com.alibaba.tala.codeup.model.enums.IssueFilterEnum;
import com.alibaba.tala.codeup.ui.CreateGroupDialog;
import com.alibaba.tala.codeup.util.LoginUtil;
import com.alibaba.tala.codeup.view.GroupSettingView;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;

public class CreateGroupAction extends DumbAwareAction implements UsageRecordAware {

    public CreateGroupAction() {
        super(TalaResourceBundle.getString("ActionName.CreateGroup"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.GROUP_CREATE;
    }

    @Override
    public void update(@SuppressWarnings("NullableProblems") AnActionEvent e) {
        // Only the base update runs, so this action is not gated by a context flag the way the
        // issue list actions are.
        super.update(e);
    }

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void actionPerformed(@SuppressWarnings("NullableProblems") AnActionEvent event) {
        // Usage is recorded before the project check, so clicks that stop early are still counted.
        this.addStat(event);
        Project project = event.getProject();
        // A missing or disposed project ends the action before any dialog is built.
        if (project == null || project.isDisposed()) {
            return;
        }
        DataContext dataContext = event.getDataContext();
        GroupSettingView view = (GroupSettingView) dataContext.getData(TalaDataKeys.GROUP_SETTING_VIEW.getKey());
        GroupCallback callback = new GroupCallback() {
            @Override
            public void onCreateGroupSuccess(WorkGroup group) {
                // Both the view update and the filter reset are skipped when no settings view was
                // in the context.
                if (view != null) {
                    view.onCreateGroupSuccess(group);
                    FilterService.getInstance(project).getIssueFilters().reset(IssueFilterEnum.GROUP.name());
                }
            }
        };
        LoginUtil.loginAndDo(event, () -> {
            CreateGroupDialog dialog = new CreateGroupDialog(project, callback);
            dialog.showAndGet();
        });
    }
}
