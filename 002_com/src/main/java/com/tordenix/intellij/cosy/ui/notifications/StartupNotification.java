/*
 * Reports a startup failure as an error notification whose single button runs a registered
 * auto-fix action. The action id is built once, by adding the shared prefix to
 * "AutoFixStartupProblemAction". A click looks that action up and invokes it with a freshly built
 * event, and the notification is expired in every case.
 */
package com.tordenix.intellij.cosy.ui.notifications;

import com.tordenix.intellij.qoder.chat.enums.TriggerPlaceEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ActionUtil;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;

public class StartupNotification {
    /**
     * Computed in a static initializer, so the prefix helper runs once per class load and every
     * click uses the same id.
     */
    private static final String actionId = ActionUtil.getActionIdWithAddPrefix("AutoFixStartupProblemAction");

    public static void notifyStartupError(Project project) {
        NotificationFactory.showNotification(project, NotificationType.ERROR, CosyBundle.messageQoder("error.notify.content"), new AutoFixNotificationAction());
    }


    static class AutoFixNotificationAction extends NotificationAction {

        public AutoFixNotificationAction() {
            super(CosyBundle.message("error.notify.fix.now.button"));
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent anActionEvent, @NotNull Notification notification) {
            try {
                ActionManager actionManager = ActionManager.getInstance();
                AnAction action = actionManager.getAction(actionId);
                // If no action is registered under the id, nothing runs, but the finally block
                // still expires the notification.
                if (action == null) {
                    return;
                }
                // The new event has no input event and reuses the click's data context, so the
                // action sees the same context. Its place comes from the TOOL_WINDOW constant, and
                // it starts with an empty Presentation and zero modifiers.
                AnActionEvent actionEvent = new AnActionEvent(null, anActionEvent.getDataContext(), TriggerPlaceEnum.TOOL_WINDOW.getName(),
                        new Presentation(), actionManager, 0);
                action.actionPerformed(actionEvent);
            } finally {
                // Expiry sits in finally, so the notification closes even if the action throws.
                notification.expire();
            }

        }
    }
}
