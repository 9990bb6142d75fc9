// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.notification;

import javax.swing.Icon;

public final class NotificationGroup {
    private final String displayId;
    private final NotificationDisplayType displayType;
    private final boolean logByDefault;
    private final String toolWindowId;

    public NotificationGroup(String displayId, NotificationDisplayType displayType) {
        this(displayId, displayType, true);
    }

    public NotificationGroup(String displayId, NotificationDisplayType displayType, boolean logByDefault) {
        this(displayId, displayType, logByDefault, null);
    }

    public NotificationGroup(String displayId, NotificationDisplayType displayType, boolean logByDefault, String toolWindowId) {
        this.displayId = displayId;
        this.displayType = displayType;
        // The stub only stores logByDefault and toolWindowId and reads neither of them, whereas in
        // the platform they decide event-log logging and which tool window shows the notification.
        this.logByDefault = logByDefault;
        this.toolWindowId = toolWindowId;
    }

    public static NotificationGroup balloonGroup(String displayId) {
        return new NotificationGroup(displayId, NotificationDisplayType.BALLOON);
    }

    public static NotificationGroup toolWindowGroup(String displayId, String toolWindowId) {
        return new NotificationGroup(displayId, NotificationDisplayType.TOOL_WINDOW, true, toolWindowId);
    }

    public String getDisplayId() {
        return displayId;
    }

    public NotificationDisplayType getDisplayType() {
        return displayType;
    }

    public Notification createNotification(String content, NotificationType type) {
        return new Notification(displayId, "", content, type);
    }

    public Notification createNotification(String title, String content, NotificationType type, NotificationListener listener) {
        return new Notification(displayId, title, content, type, listener);
    }

    public Notification createNotification(String title, String subtitle, String content, NotificationType type) {
        return new Notification(displayId, null, title, subtitle, content, type, null);
    }
}
