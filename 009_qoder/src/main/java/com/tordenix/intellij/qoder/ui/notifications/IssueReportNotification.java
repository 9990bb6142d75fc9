/*
 * Shows a sticky info notification, titled with the plugin name, that invites the user to report
 * an issue. notify takes the text from CosyBundle and gets the notification from
 * NotificationFactory. When one is returned, it adds a dismiss action and a report action, then
 * shows the notification in the project, which may be null.
 */
package com.tordenix.intellij.qoder.ui.notifications;

import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.ui.search.generate.IssueReportDialog;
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
        String message = CosyBundle.message("notifications.issue.report");
        Notification notification = NotificationFactory.createInfoStickyNotification(
                I18NConstant.COSY_PLUGIN_NAME,
                message
        );
        // A null notification from the factory means no actions are added and nothing is shown.
        if (notification != null) {
            notification.addAction(
                    new DismissNotificationAction(CosyBundle.message("notifications.action.button.dismiss")));
            notification.addAction(
                    new ReportNotificationAction(CosyBundle.message("notifications.action.button.report"), project));
            notification.notify(project);
        }
    }

    static class DismissNotificationAction extends NotificationAction {
        public DismissNotificationAction(@Nullable @Nls(capitalization = Nls.Capitalization.Sentence) String text) {
            super(text);
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent anActionEvent, @NotNull Notification notification) {
            notification.expire();
        }
    }

    static class ReportNotificationAction extends NotificationAction {
        /**
         * Passed straight to IssueReportDialog.reportIssue; it may be null, because notify accepts
         * a null project.
         */
        Project project;

        public ReportNotificationAction(
                @Nullable @Nls(capitalization = Nls.Capitalization.Sentence) String text, Project project) {
            super(text);
            this.project = project;
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent anActionEvent, @NotNull Notification notification) {
            // The report always carries the fixed description "crash occurred", whatever the
            // notification text says. The notification expires only after reportIssue returns.
            IssueReportDialog.reportIssue(project, "crash occurred");
            notification.expire();
        }
    }
}
