// Stand-in for the coding guidelines plugin (com.alibaba.intellij): only the members this project calls.
package com.alibaba.intellij.smartfox.idea.common.util;

import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;

/** Balloon notifications of the coding guidelines. */
public final class BalloonNotifications {

    public static final String TITLE = "Coding Guidelines";
    public static final String displayId = "Coding Guidelines";

    private BalloonNotifications() {
    }

    public static void showSuccessNotification(String message, Project project, NotificationListener listener,
                                               String title, boolean sticky) {
        new NotificationGroup(displayId, sticky ? NotificationDisplayType.STICKY_BALLOON : NotificationDisplayType.BALLOON)
                .createNotification(title == null ? TITLE : title, message, NotificationType.INFORMATION, listener)
                .notify(project);
    }
}
