/*
 * Builds the view tool window: four tabs are added to its content manager, and a listener reloads
 * the region list whenever the ECS or RDS tab is selected. A background task refreshes the sale
 * banner once the window is created, and the window is not activated at startup.
 */
package com.tordenix.intellij.window.view;

import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.UiUtils;
import com.tordenix.intellij.window.view.tab.CloudAppContent;
import com.tordenix.intellij.window.view.tab.ElasticComputeServiceContent;
import com.tordenix.intellij.window.view.tab.HostContent;
import com.tordenix.intellij.window.view.tab.RelationalDatabaseServiceContent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerAdapter;
import com.intellij.ui.content.ContentManagerEvent;

import org.jetbrains.annotations.NotNull;

/**
 * tool window 的入口类
 */
public class ViewWindowFactory implements ToolWindowFactory {

    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        final ContentManager contentManager = toolWindow.getContentManager();

        //添加tab
        Content hostTabContent = new HostContent();
        Content ecsTabContent = new ElasticComputeServiceContent();
        Content rdsTabContent = new RelationalDatabaseServiceContent();
        Content cloudAppContent = new CloudAppContent();

        // The tabs appear in the order added here (host, ECS, mini program, RDS), not the order
        // they were built.
        contentManager.addContent(hostTabContent);
        contentManager.addContent(ecsTabContent);
        contentManager.addContent(cloudAppContent);
        contentManager.addContent(rdsTabContent);
        //监听tab的切换事件，选中时初始化region
        contentManager.addContentManagerListener(new ContentManagerAdapter() {
            @Override
            public void selectionChanged(@NotNull ContentManagerEvent event) {
                final Content content = event.getContent();
                // selectionChanged also fires for the tab losing selection, so only the newly
                // selected tab is acted on.
                if (content.isSelected()) {
                    final String tabName = content.getTabName();
                    // Tabs are matched by their literal names, so renaming a tab stops its
                    // initRegion call; initRegion runs on every selection, not just the first.
                    if (tabName.equals("Alibaba Cloud ECS")) {
                        ((ElasticComputeServiceContent)ecsTabContent).initRegion();
                    } else if (tabName.equals("Alibaba Cloud RDS")) {
                        ((RelationalDatabaseServiceContent)rdsTabContent).initRegion();
                    }
                }
                // The adapter's own handling runs after the region is initialised.
                super.selectionChanged(event);
            }
        });

        //插件初始化做的一件事情,更新all_sale_banner
        String name = "init Alibaba Cloud View ...";
        // The banner update runs through ExecutionUtils.runInBackground with the same text as
        // title and message, so window creation does not wait for it.
        ExecutionUtils.runInBackground(null, name, false, false, name, () -> UiUtils.updateAllSaleBanner(project));
    }

    /**
     * 启动时不自动激活此 tool window
     */
    @Override
    public boolean isDoNotActivateOnStart() {
        // Returning true keeps the window from opening automatically when the IDE starts.
        return true;
    }

}
