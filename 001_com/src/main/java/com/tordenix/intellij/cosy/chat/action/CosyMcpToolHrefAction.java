/*
 * Opens the MCP tool view in the plugin's tool window when the IDE action fires. It finds or
 * registers the window on the calling thread, then defers to the event thread. If the main content
 * does not exist yet, the panel is built and openMcpTool is published through the callback's
 * message bus; otherwise the window is shown and openMcpTool is published on the project bus.
 */
package com.tordenix.intellij.cosy.chat.action;

import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.ui.search.SearchToolWindowFactory;
import com.tordenix.intellij.qoder.ui.search.topic.McpToolHrefNotifier;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.RegisterToolWindowTask;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;

import icons.CommonIcons;

import org.jetbrains.annotations.NotNull;

public class CosyMcpToolHrefAction extends AnAction implements UpdateInBackground {
    private static final Logger log = Logger.getInstance(CosyMcpToolHrefAction.class);

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        // Without a project there is no tool window to open, so the error is logged and the action
        // returns.
        if (project == null) {
            log.error("Cannot find project in CosyMcpToolHrefAction.");
            return;
        }
        // This is the same lookup-then-register sequence as getToolWindow in the free-input chat
        // action, written inline here.
        ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        if (toolWindow == null) {
            ToolWindowManager.getInstance(project).registerToolWindow(RegisterToolWindowTask.closable(Constants.PLUGIN_NAME, CommonIcons.AI, ToolWindowAnchor.RIGHT));
            toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        }

        // The copy is needed because toolWindow may be reassigned above, and a lambda can only
        // capture an effectively final variable.
        ToolWindow finalToolWindow = toolWindow;
        ApplicationManager.getApplication().invokeLater(() -> {
            if (finalToolWindow == null) {
                return;
            }
            // If the panel has not been created, the notification is sent from the creation
            // callback so a listener exists to receive it.
            if (finalToolWindow.getContentManager().findContent(I18NConstant.MAIN_CONTENT_NAME) == null) {
                SearchToolWindowFactory.createSearchMainPanelAndGenerateContentForm(project, finalToolWindow, it -> {
                    it.getMessageBus().syncPublisher(McpToolHrefNotifier.MCP_TOOL_HREF_NOTIFICATION).openMcpTool();
                });
            } else {
                SearchToolWindowFactory.showToolWindow(project);
                project.getMessageBus().syncPublisher(McpToolHrefNotifier.MCP_TOOL_HREF_NOTIFICATION).openMcpTool();
            }
        });
    }
}
