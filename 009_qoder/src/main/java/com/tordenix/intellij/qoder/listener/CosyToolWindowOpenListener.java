/*
 * When this plugin's own tool window is shown, an open notification is broadcast on the active
 * project's message bus so that subscribers can react.
 */
package com.tordenix.intellij.qoder.listener;

import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.qoder.ui.search.topic.QoderOpenToolWindowNotifier;
import com.tordenix.intellij.qoder.util.ProjectUtils;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ex.ToolWindowManagerListener;

import org.jetbrains.annotations.NotNull;

/**
 * The type Cosy tool window open listener.
 *
 */
public class CosyToolWindowOpenListener implements ToolWindowManagerListener {

    @Override
    public void toolWindowShown(@NotNull ToolWindow toolWindow) {
        // 当工具窗口首次打开或切换到另一个工具窗口时触发
        ToolWindowManagerListener.super.toolWindowShown(toolWindow);

        // The listener fires for every tool window, so only the one whose id equals
        // Constants.PLUGIN_NAME triggers a notification.
        if(Constants.PLUGIN_NAME.equals(toolWindow.getId())) {
            // syncPublisher delivers to subscribers on the current thread before this returns. The
            // project used is the active one, not one taken from the tool window.
            ProjectUtils.getActiveProject().getMessageBus().syncPublisher(QoderOpenToolWindowNotifier.LINGMA_OPEN_TOOL_WINDOW_NOTIFIER_TOPIC).openToolWindow();
        }
    }
}
