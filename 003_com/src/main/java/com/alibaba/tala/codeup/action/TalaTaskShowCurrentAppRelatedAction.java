/*
 * Narrows the review-task list to the current project's app and brings it forward in the tool
 * window. doUpdate enables the action only when the project base directory is a Git repository.
 * doActionPerformed resets the APP and VIEW filters held by FilterService and then shows the tool
 * window. Once the window is shown, a callback refreshes the task list and selects its tab, so the
 * list is reloaded under the new filters. The app name is also recorded in the context map that
 * the base class passes in.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.GeneralDumbAwareAction;
import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.core.TalaToolWindowService;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskFilterEnum;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskViewEnum;
import com.alibaba.tala.codeup.model.enums.VcsEnum;
import com.alibaba.tala.codeup.util.VcsUtil;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import org.jetbrains.annotations.NotNull;

import java.util.Map;

public class TalaTaskShowCurrentAppRelatedAction extends GeneralDumbAwareAction {

    @Override
    public Logger getLogger() {
        // The logger is keyed by the runtime class, so a subclass logs under its own name.
        return Logger.getInstance(this.getClass());
    }

    public TalaTaskShowCurrentAppRelatedAction() {
        // The display name is read from the resource bundle rather than hard-coded.
        super(TalaResourceBundle.getString("ActionName.TalaTaskShowCurrentAppRelated"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.TALA_TASK_SHOW_CURRENT_APP_RELATED;
    }

    @Override
    public void doUpdate(@NotNull AnActionEvent e, @NotNull Map<String, Object> context) throws Throwable {
        // The VCS type is detected at the project base directory. Any result other than GIT,
        // including other VCS types, disables the action.
        VcsEnum type = VcsUtil.getVcsType(e.getProject(), e.getProject().getBaseDir());
        if (type == VcsEnum.GIT) {
            e.getPresentation().setEnabled(true);
        } else {
            e.getPresentation().setEnabled(false);
        }
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        // Updates run on the UI thread, so doUpdate may change the presentation directly.
        return ActionUpdateThread.EDT;
    }

    @Override
    public void doActionPerformed(@NotNull AnActionEvent e, @NotNull Map<String, Object> context) throws Throwable {

        Project project = e.getProject();

        String app = VcsUtil.getProjectName(project);
        // Stored in the shared context map under "currentApp", next to the event the base class
        // handles.
        context.put("currentApp", app);

        // Both filters must be reset before the refresh in the show callback, because the refresh
        // reads them to decide what to list.
        FilterService.getInstance(project).getTalaTaskFilters().reset(TalaReviewTaskFilterEnum.APP.name(), app);
        // Switches the list to the reviewer view alongside the app filter.
        FilterService.getInstance(project).getTalaTaskFilters().reset(TalaReviewTaskFilterEnum.VIEW.name(), TalaReviewTaskViewEnum.REVIEWER_LIST_VIEW);

        // show takes a callback that runs after the window is visible, so the refresh and tab
        // selection happen only once it exists on screen.
        ToolWindowManager.getInstance(project)
            .getToolWindow(TalaDataKeys.getTalaToolWin(project).getKey())
            .show(() -> {
                TalaToolWindowService service = TalaToolWindowService.getInstance(project);
                ToolWindow window = ToolWindowManager.getInstance(project).getToolWindow(TalaDataKeys.getTalaToolWin(project).getKey());
                // The window and the service are looked up again inside the callback. If either is
                // null, nothing is refreshed or selected.
                if (window != null && service != null) {
                    // The list is refreshed before its tab is selected, so the tab opens already
                    // filtered to the app.
                    service.getTalaTaskListWindow().refreshTaskList();
                    window.getContentManager().setSelectedContent(service.getTalaTaskListContent());
                }
            });
    }
}
