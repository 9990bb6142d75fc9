/*
 * Fills the tool window with three tabs, created and added in the order review list, issue list,
 * task list, which is their tab order. Each list window and its content then go to a project
 * service: the review list to AoneToolWindowService, the issue and task lists to
 * TalaToolWindowService. Each service is marked in use only after its references are set. Last, an
 * event bus is built carrying a notification event and a hints toggle event for this project plus
 * a plugin update event holding the plugin info.
 */
package com.alibaba.tala.codeup.ui;

import com.alibaba.tala.codeup.core.AoneToolWindowService;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.core.TalaToolWindowService;
import com.alibaba.tala.codeup.ui.issue.IssueListWindow;
import com.alibaba.tala.codeup.ui.task.AoneReviewListWindow;
import com.alibaba.tala.codeup.ui.task.TalaTaskListWindow;
import com.alibaba.tala.codeup.util.PluginInfoUtil;
import com.alibaba.tala.codeup.util.guard.TalaEventBus;
import com.alibaba.tala.codeup.util.guard.event.NotificationEvent;
import com.alibaba.tala.codeup.util.guard.event.PluginUpdateEvent;
import com.alibaba.tala.codeup.util.guard.event.TalaToggleHintsEvent;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;

import org.jetbrains.annotations.NotNull;

/**
 * The review client's tool window: the review, issue and task lists, one tab each. The windows are
 * registered with the project's tool window services, and the project's background notices and
 * hints start with them.
 */
public class CodeupToolWindowFactory implements ToolWindowFactory, DumbAware {

    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        ContentFactory factory = ContentFactory.SERVICE.getInstance();

        AoneReviewListWindow reviewListWindow = new AoneReviewListWindow(project);
        // The third argument makes the tab not lockable; the same holds for the other two tabs.
        Content reviewListContent = factory.createContent(reviewListWindow, TalaResourceBundle.getString("UI.TalaToolWindow.ReviewListTabName"), false);
        IssueListWindow issueListWindow = new IssueListWindow(project);
        Content issueListContent = factory.createContent(issueListWindow, TalaResourceBundle.getString("UI.TalaToolWindow.IssueListTabName"), false);
        TalaTaskListWindow taskListWindow = new TalaTaskListWindow(project);
        Content taskListContent = factory.createContent(taskListWindow, TalaResourceBundle.getString("UI.TalaToolWindow.TaskListTabName"), false);
        // Tabs appear in the order they are added, so reordering these three calls reorders the
        // tabs.
        toolWindow.getContentManager().addContent(reviewListContent);
        toolWindow.getContentManager().addContent(issueListContent);
        toolWindow.getContentManager().addContent(taskListContent);

        AoneToolWindowService aoneService = AoneToolWindowService.getInstance(project);
        aoneService.setAoneReviewListWindow(reviewListWindow);
        aoneService.setAoneReviewListContent(reviewListContent);
        // Raised after the window and content are set, so the flag is true only once both
        // references are in place.
        aoneService.setInUse(true);
        TalaToolWindowService talaService = TalaToolWindowService.getInstance(project);
        talaService.setIssueListWindow(issueListWindow);
        talaService.setIssueListContent(issueListContent);
        talaService.setTalaTaskListWindow(taskListWindow);
        talaService.setTalaTaskListContent(taskListContent);
        // Set last, after both list windows and both contents have been handed over.
        talaService.setInUse(true);

        // Built anew on each call of this method; addEvent is called on the built bus once all
        // three events are set.
        TalaEventBus.Builder.newBuilder()
                .notify(new NotificationEvent(project))
                .toggleHints(new TalaToggleHintsEvent(project))
                .pluginUpdate(new PluginUpdateEvent(PluginInfoUtil.getPluginInfo()))
                .build()
                .addEvent();
    }
}
