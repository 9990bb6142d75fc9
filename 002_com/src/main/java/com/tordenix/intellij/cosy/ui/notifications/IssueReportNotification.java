/*
 * Shows an informational notification that asks the user to report a problem, with two buttons.
 * Dismiss only expires the notification. Report starts the issue-report flow with the fixed
 * description "crash occurred", then expires the notification. The project given to notify, which
 * may be null, is the one handed to the report dialog.
 */
package com.tordenix.intellij.cosy.ui.notifications;

import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.generate.IssueReportDialog;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IssueReportNotification {

    public static void notify(@Nullable Project project) {
        String content = CosyBundle.message("notifications.issue.report");
        Notification notification = NotificationFactory.createInfoStickyNotification(I18NConstant.COSY_PLUGIN_NAME, content);
        // The factory can return null, and in that case nothing is shown and no actions are
        // attached.
        if (notification != null) {
            notification.addAction(new DismissNotificationAction(CosyBundle.message("notifications.action.button.dismiss")));
            // Both actions are attached before notify, so both buttons are present when the
            // notification is displayed.
            notification.addAction(new ReportNotificationAction(CosyBundle.message("notifications.action.button.report"), project));
            notification.notify(project);
        }
    }

    static class DismissNotificationAction extends NotificationAction {

        public DismissNotificationAction(@Nullable @Nls(capitalization = Nls.Capitalization.Sentence) String s) {
            super(s);
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent anActionEvent, @NotNull Notification notification) {
            notification.expire();
        }
    }

    static class ReportNotificationAction extends NotificationAction {
        /**
         * Captured at construction from notify's argument, so the report targets the project the
         * notification was raised for rather than one taken from the click event.
         */
        Project project;

        public ReportNotificationAction(@Nullable @Nls(capitalization = Nls.Capitalization.Sentence) String s, Project project) {
            super(s);
            this.project = project;
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent anActionEvent, @NotNull Notification notification) {
            IssueReportDialog.reportIssueAsync(project, "crash occurred");
            notification.expire();
        }

    }
}
