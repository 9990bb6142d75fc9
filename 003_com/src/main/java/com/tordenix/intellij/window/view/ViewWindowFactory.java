/*
 * Builds the tool window from six fixed tabs, none closeable, and attaches a listener that loads a
 * tab's data when the user selects it rather than at creation. On selection, the listener uses the
 * tab name to pick which of the captured tab objects to initialise. After setup, a background task
 * refreshes all sale banners for the project.
 */
package com.tordenix.intellij.window.view;

import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.UiUtils;
import com.tordenix.intellij.window.view.base.BaseContent;
import com.tordenix.intellij.window.view.tab.CloudAppContent;
import com.tordenix.intellij.window.view.tab.ElasticComputeServiceContent;
import com.tordenix.intellij.window.view.tab.HostContent;
import com.tordenix.intellij.window.view.tab.RelationalDatabaseServiceContent;
import com.tordenix.intellij.window.view.tab.ResourceOrchestrationServiceContent;
import com.tordenix.intellij.window.view.tab.SLSContent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerAdapter;
import com.intellij.ui.content.ContentManagerEvent;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the Alibaba Cloud View tool window.
 */
public class ViewWindowFactory implements ToolWindowFactory {
    /**
     * Each call builds a fresh set of tab objects for the given project's tool window.
     */
    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {


        ContentManager contentManager = toolWindow.getContentManager();
        Content hostTabContent = new HostContent(project);
        Content ecsTabContent = new ElasticComputeServiceContent(project);
        Content rdsTabContent = new RelationalDatabaseServiceContent();
        Content rosTabContent = new ResourceOrchestrationServiceContent();
        Content cloudAppContent = new CloudAppContent(project);
        Content slsContent = new SLSContent(project);


        hostTabContent.setCloseable(false);
        ecsTabContent.setCloseable(false);
        rdsTabContent.setCloseable(false);
        rosTabContent.setCloseable(false);
        cloudAppContent.setCloseable(false);
        slsContent.setCloseable(false);

        // Tabs appear in the order they are added here (Host, ECS, ROS, cloud app, RDS, SLS), not
        // the order they were built above.
        contentManager.addContent(hostTabContent);
        contentManager.addContent(ecsTabContent);
        contentManager.addContent(rosTabContent);
        contentManager.addContent(cloudAppContent);

        contentManager.addContent(rdsTabContent);
        contentManager.addContent(slsContent);


        contentManager.addContentManagerListener(new ContentManagerAdapter() {

            @Override
            public void selectionChanged(@NotNull ContentManagerEvent event) {
                // The event also fires for the tab losing selection, so the isSelected check below
                // limits initialisation to the tab being shown.
                Content content = event.getContent();
                // 获取当前查看的Tab
                if (content.isSelected()) {
                    String tabName = content.getTabName();
                    // Init runs on every selection of a tab, not just the first, so switching back
                    // to ECS reloads its regions and account; Host and the cloud app tab have no
                    // branch and load nothing here.
                    if (tabName.equals(BaseContent.TAB_NAME_ECS)) {
                        ((ElasticComputeServiceContent) ecsTabContent).initRegion();
                        ((ElasticComputeServiceContent) ecsTabContent).initAccount();
                    } else if (tabName.equals(BaseContent.TAB_NAME_RDS)) {
                        ((RelationalDatabaseServiceContent) rdsTabContent).initRegion();
                    } else if (tabName.equals(BaseContent.TAB_NAME_ROS)) {
                        ((ResourceOrchestrationServiceContent) rosTabContent).initRegion();
                    } else if (tabName.equals(BaseContent.TAB_NAME_SLS)) {
                        ((SLSContent) slsContent).initAccount();
                        ((SLSContent) slsContent).initRegion();
                        ((SLSContent) slsContent).initProject();
                    }
                }

                // Passing the event on keeps the adapter's own handling after the tab-specific
                // loading.
                super.selectionChanged(event);
            }
        });

        String taskName = "init Alibaba Cloud View ...";
        // Queued only after every tab has been added to the manager and the listener registered.
        ExecutionUtils.runInBackground(
                null,
                taskName,
                false, false, taskName,
                () -> UiUtils.updateAllSaleBanner(project));
    }

    /**
     * Returning true keeps the platform from activating this tool window when the project opens.
     */
    @Override
    public boolean isDoNotActivateOnStart() {
        return true;
    }
}
