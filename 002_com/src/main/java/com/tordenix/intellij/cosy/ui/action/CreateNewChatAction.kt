/*
 * Asks for a new chat by publishing a create-new-chat notification on the project's message bus,
 * passing the mouse's screen location when a mouse event triggered the action.
 */
package com.tordenix.intellij.cosy.ui.action

import com.tordenix.intellij.qoder.ui.search.topic.QoderCreateNewChatNotifier
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.UpdateInBackground
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.DumbAware
import java.awt.event.MouseEvent

private val log = Logger.getInstance(CreateNewChatAction::class.java)

class CreateNewChatAction : AnAction(), DumbAware, UpdateInBackground {
    override fun actionPerformed(anActionEvent: AnActionEvent) {
        val project = anActionEvent.project
        // Without a project there is no message bus to publish on, so the action only logs a
        // warning.
        if (project == null) {
            log.warn("project is null, not act CreateNewChatAction")
            return
        }
        // The location is null for any non-mouse input, such as a keyboard shortcut, and
        // subscribers receive that null.
        project.messageBus.syncPublisher(QoderCreateNewChatNotifier.CREATE_NEW_CHAT_NOTIFICATION).createNewChat((anActionEvent.inputEvent as? MouseEvent)?.locationOnScreen)
    }
}
