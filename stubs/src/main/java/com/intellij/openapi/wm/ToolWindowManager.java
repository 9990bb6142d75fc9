// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;

import javax.swing.Icon;

public abstract class ToolWindowManager {
    public static ToolWindowManager getInstance(Project project) {
        return project.getService(ToolWindowManager.class);
    }

    public abstract ToolWindow getToolWindow(String id);

    public abstract ToolWindow registerToolWindow(RegisterToolWindowTask task);

    public abstract void unregisterToolWindow(String id);

    public abstract String[] getToolWindowIds();

    public abstract String getActiveToolWindowId();

    public abstract void invokeLater(Runnable runnable);

    public abstract void notifyByBalloon(String toolWindowId, MessageType type, String htmlBody);

    /**
     * The stub drops the icon and listener, unlike the platform, whose balloon uses both.
     */
    public void notifyByBalloon(String toolWindowId, MessageType type, String htmlBody, Icon icon, javax.swing.event.HyperlinkListener listener) {
        notifyByBalloon(toolWindowId, type, htmlBody);
    }
}
