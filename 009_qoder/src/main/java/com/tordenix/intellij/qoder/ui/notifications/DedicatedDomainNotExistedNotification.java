/*
 * Shows a sticky warning notification saying that a dedicated domain does not exist, with two
 * actions attached. notify builds the title and text from CosyBundle and asks NotificationFactory
 * for the notification. It adds a cancel action that only expires the notification and a configure
 * action that opens the CosyConfigurable settings page. It then shows the notification in the
 * given project, which may be null.
 */
package com.tordenix.intellij.qoder.ui.notifications;

import com.tordenix.intellij.cosy.ui.config.CosyConfigurable;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DedicatedDomainNotExistedNotification {
    public static void notify(@Nullable Project project) {
        // The title is the plugin name with the bundle title text appended directly; no separator
        // is added here.
        String title =
                I18NConstant.COSY_PLUGIN_NAME + CosyBundle.message("login.dedicated.domain.not.existed.title.text");
        String message = CosyBundle.message("login.dedicated.domain.not.existed.text");
        Notification notification = NotificationFactory.createStickyNotification(title, message,
                NotificationType.WARNING);
        // The factory can return null, in which case no actions are built and nothing is shown.
        if (notification != null) {
            notification.addAction(new CancelNotificationAction(
                    CosyBundle.message("login.dedicated.domain.not.existed.cancel.text")));
            notification.addAction(new GoAndConfigNotificationAction(
                    CosyBundle.message("login.dedicated.domain.not.existed.config.text"),
                    project
            ));
            notification.notify(project);
        }
    }

    static class CancelNotificationAction extends NotificationAction {
        public CancelNotificationAction(@Nullable @Nls(capitalization = Nls.Capitalization.Sentence) String text) {
            super(text);
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent anActionEvent, @NotNull Notification notification) {
            notification.expire();
        }
    }

    static class GoAndConfigNotificationAction extends NotificationAction {
        /**
         * Held for the settings dialog; it may be null, since notify accepts a null project and
         * passes it through unchanged.
         */
        Project project;

        public GoAndConfigNotificationAction(
                @Nullable @Nls(capitalization = Nls.Capitalization.Sentence) String text, Project project) {
            super(text);
            this.project = project;
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent anActionEvent, @NotNull Notification notification) {
            // The settings dialog is queued with invokeLater instead of being opened inside this
            // callback, so the callback returns at once and expire runs without waiting on the
            // dialog.
            ApplicationManager.getApplication().invokeLater(() -> {
                ShowSettingsUtil.getInstance().showSettingsDialog(project, CosyConfigurable.class);
            });
            notification.expire();
        }
    }
}
