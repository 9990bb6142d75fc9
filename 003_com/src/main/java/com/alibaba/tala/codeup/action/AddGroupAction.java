/*
 * Opens the add-group dialog for the current project and, once a group is added, resets the GROUP
 * entry of the project's issue filters and passes the new setting to the group-setting view taken
 * from the event's data context. Usage is recorded first. The action stops when there is no live
 * project. When the view is absent, only the filter reset happens.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.UsageRecordAware;
import com.alibaba.tala.codeup.callback.GroupCallback;
import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.WorkGroupSetting;
import com.alibaba.tala.codeup.model.enums.IssueFilterEnum;
import com.alibaba.tala.codeup.ui.configuration.AddGroupDialog;
import com.alibaba.tala.codeup.view.GroupSettingView;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;

public class AddGroupAction extends DumbAwareAction implements UsageRecordAware {

    public AddGroupAction () {
        super(TalaResourceBundle.getString("ActionName.AddGroup"));
    }

    @Override
    public EventTypeEnum getActionEnum () {
        return EventTypeEnum.GROUP_ADD;
    }

    @Override
    public void actionPerformed (AnActionEvent e) {
        addStat(e);

        Project project = e.getProject();
        // A missing or disposed project ends the action before any dialog opens, but the usage
        // stat above has already been recorded.
        if (project == null || project.isDisposed()) return;

        DataContext dataContext = e.getDataContext();
        // The view is read before the dialog opens and captured by the callback, so the view
        // updated is the one in context when the action fired; it may be null.
        GroupSettingView view = (GroupSettingView) dataContext.getData(TalaDataKeys.GROUP_SETTING_VIEW.getKey());
        GroupCallback callback = new GroupCallback() {
            @Override
            public void onAddGroupSuccess (WorkGroupSetting setting) {
                FilterService instance = FilterService.getInstance(project);
                // The GROUP filter is cleared before the view is told about the new group.
                instance.getIssueFilters().reset(IssueFilterEnum.GROUP.name());
                if (view != null) {
                    view.onAddGroup(setting);
                }
            }
        };
        AddGroupDialog dialog = new AddGroupDialog(project, callback);
        dialog.showAndGet();
    }

    @Override
    public ActionUpdateThread getActionUpdateThread () {
        // Update checks for this action run on the event dispatch thread.
        return ActionUpdateThread.EDT;
    }

}
