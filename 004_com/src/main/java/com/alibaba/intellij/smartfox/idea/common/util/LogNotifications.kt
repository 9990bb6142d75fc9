/*
 * Sends IDE notifications to the event log without any popup. One shared group builds each
 * message, and log delivers it to a project.
 */
package com.alibaba.intellij.smartfox.idea.common.util

import com.intellij.notification.NotificationDisplayType
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationListener
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager

object LogNotifications {

    /**
     * Display type NONE with logging switched on records messages in the event log but never shows
     * a balloon.
     */
    val group = NotificationGroup(BalloonNotifications.displayId, NotificationDisplayType.NONE, true)

    /**
     * Every argument except the message has a default. With no others given, an information entry
     * with the shared title goes to the default project.
     */
    fun log(message: String,
            project: Project? = ProjectManager.getInstance().defaultProject,
            title: String = BalloonNotifications.TITLE,
            notificationType: NotificationType = NotificationType.INFORMATION,
            notificationListener: NotificationListener? = null) {
        group.createNotification(title, message, notificationType, notificationListener)
            .notify(project)
    }

}
