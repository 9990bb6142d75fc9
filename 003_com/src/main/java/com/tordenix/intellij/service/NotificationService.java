/*
 * Project-level service that shows info and error balloon notifications through one notification
 * group created with the service. Callers reach it through getInstance. Each message call builds a
 * notification and posts it to the stored project.
 */
package com.tordenix.intellij.service;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

public class NotificationService {

    private Project project;
    private NotificationGroup balloonNotificationGroup;

    public NotificationService(Project project) {
        this.project = project;
        // The group is created once per service, and the balloon display type makes its messages
        // pop up.
        balloonNotificationGroup = new NotificationGroup("Alibaba Cloud Toolkit", NotificationDisplayType.BALLOON);
    }

    public static NotificationService getInstance(Project project) {
        // Looks up the instance registered for the project rather than constructing one.
        return ServiceManager.getService(project, NotificationService.class);
    }

    public void balloonInfo(String title, String message) {
        // The null listener leaves the notification without link handling.
        Notification notification = balloonNotificationGroup.createNotification(title, message, NotificationType.INFORMATION, null);
        notification.notify(project);
    }

    public void balloonError(String title, String message) {
        // Same as balloonInfo, but with the error type, so the IDE shows it as an error.
        Notification notification = balloonNotificationGroup.createNotification(title, message, NotificationType.ERROR, null);
        notification.notify(project);
    }

}
