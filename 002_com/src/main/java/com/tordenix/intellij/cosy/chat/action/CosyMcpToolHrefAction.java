/*
 * Opens the plugin's tool window and asks it to show the MCP tool view through an openMcpTool
 * event on the message bus. The window is registered if absent. On the UI thread, the main panel
 * is either created first, with the event published from its ready callback, or shown as it is and
 * notified directly.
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
import com.intellij.ui.content.Content;

import icons.CommonIcons;

import org.jetbrains.annotations.NotNull;

public class CosyMcpToolHrefAction extends AnAction implements UpdateInBackground {
    private static final Logger log = Logger.getInstance(CosyMcpToolHrefAction.class);

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        // No project means no tool window can be found, so the action logs and returns.
        if (project == null) {
            log.error("Cannot find project in CosyMcpToolHrefAction.");
            return;
        }
        ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        if (toolWindow == null) {
            // Registers a closable, right-anchored window with the AI icon, then looks it up
            // again; the result can still be null.
            ToolWindowManager.getInstance(project).registerToolWindow(RegisterToolWindowTask.closable(Constants.PLUGIN_NAME, CommonIcons.AI, ToolWindowAnchor.RIGHT));
            toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        }
        // The lambda needs an effectively final reference, and toolWindow may have been reassigned
        // above.
        ToolWindow finalToolWindow = toolWindow;
        // UI changes are deferred to the UI thread; a null window means nothing happens.
        ApplicationManager.getApplication().invokeLater(() -> {
            if (finalToolWindow != null) {
                Content mainContent = finalToolWindow.getContentManager()
                        .findContent(I18NConstant.MAIN_CONTENT_NAME);
                if (mainContent == null) {
                    // A missing main content means the panel is created first, and openMcpTool is
                    // published on the callback target's bus once it exists.
                    SearchToolWindowFactory.createSearchMainPanelAndGenerateContentForm(project, finalToolWindow, target -> {
                        ((McpToolHrefNotifier) (target).getMessageBus()
                                .syncPublisher(McpToolHrefNotifier.MCP_TOOL_HREF_NOTIFICATION))
                                .openMcpTool();
                    });
                } else {
                    // The panel already exists, so the window is shown and the project bus is
                    // notified directly.
                    SearchToolWindowFactory.showToolWindow(project);
                    ((McpToolHrefNotifier) project.getMessageBus()
                            .syncPublisher(McpToolHrefNotifier.MCP_TOOL_HREF_NOTIFICATION))
                            .openMcpTool();
                }
            }
        });
    }
}
