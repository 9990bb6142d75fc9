// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.util.messages.Topic;

import java.util.List;

public interface ToolWindowManagerListener extends java.util.EventListener {
    Topic<ToolWindowManagerListener> TOPIC = new Topic<>("tool window events", ToolWindowManagerListener.class);

    default void toolWindowsRegistered(List<String> ids, ToolWindowManager toolWindowManager) {
    }

    default void toolWindowUnregistered(String id, ToolWindow toolWindow) {
    }

    default void stateChanged(ToolWindowManager toolWindowManager) {
    }

    default void toolWindowShown(ToolWindow toolWindow) {
        toolWindowShown(toolWindow.getId(), toolWindow);
    }

    default void toolWindowShown(String id, ToolWindow toolWindow) {
    }
}
