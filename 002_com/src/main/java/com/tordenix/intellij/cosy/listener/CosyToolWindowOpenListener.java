/*
 * When the tool window whose id equals the plugin name is shown, broadcasts an open-tool-window
 * event on the active project's message bus so that subscribers can react.
 */
package com.tordenix.intellij.cosy.listener;

import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.cosy.ui.search.topic.LingmaOpenToolWindowNotifier;
import com.tordenix.intellij.cosy.util.ProjectUtils;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ex.ToolWindowManagerListener;

import org.jetbrains.annotations.NotNull;

public class CosyToolWindowOpenListener implements ToolWindowManagerListener {

    @Override
    public void toolWindowShown(@NotNull ToolWindow toolWindow) {
        ToolWindowManagerListener.super.toolWindowShown(toolWindow);
        // Every tool window shown passes through here; only the one whose id matches the plugin
        // name publishes.
        if (Constants.PLUGIN_NAME.equals(toolWindow.getId())) {
            ProjectUtils.getActiveProject().getMessageBus()
                    .syncPublisher(LingmaOpenToolWindowNotifier.LINGMA_OPEN_TOOL_WINDOW_NOTIFIER_TOPIC)
                    .openToolWindow();
        }
    }

}
