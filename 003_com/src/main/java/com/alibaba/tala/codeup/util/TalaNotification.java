/*
 * Makes Notification objects that post messages formatted with MessageFormat, either as sticky
 * balloons or inside a tool window. GlobalNotification sends balloons through a NotificationGroup
 * that it creates once, with a fixed title. ToolWindowNotification chooses a tool window on each
 * call: it switches between the main and the Aone window ids depending on whether each window's
 * service is in use. Each factory call returns a new object, so callers hold no shared state.
 */
package com.alibaba.tala.codeup.util;

import com.alibaba.tala.codeup.core.AoneToolWindowService;
import com.alibaba.tala.codeup.core.TalaToolWindowService;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;

import java.text.MessageFormat;

public class TalaNotification {

    /**
     * The text is a MessageFormat pattern, so "Found {0} items" with 3 gives "Found 3 items". A
     * single quote is an escape character and vanishes unless doubled, and unbalanced braces make
     * the constructor throw IllegalArgumentException.
     */
    private static String format(String msg, Object... args) {
        MessageFormat format = new MessageFormat(msg);
        return format.format(args);
    }

    public static Notification project() {
        // The balloon gets the default title "Tala".
        return new GlobalNotification("Tala Pro Notification", "Tala");
    }

    public static Notification project(String title) {
        // This works like project() but with a title chosen by the caller.
        return new GlobalNotification("Tala Pro Notification", title);
    }

    public static Notification toolWindow() {
        // The requested window is the main tool window, but each call may redirect to the Aone
        // window (see info).
        return new ToolWindowNotification("Tala Pro Notification", TalaDataKeys.TOOL_WINDOW_ID.getKey());
    }

    public static Notification aoneToolWindow() {
        // This starts from the Aone window and may fall back to the main window on each call.
        return new ToolWindowNotification("Tala for Aone Notification", TalaDataKeys.TALA_FOR_AONE_TOOL_WINDOW_ID.getKey());
    }

    private static class GlobalNotification implements Notification {

        /**
         * The group is created once for each instance and is reused for every message sent through
         * it.
         */
        private NotificationGroup group;
        private String title;

        public GlobalNotification(String displayId, String title) {
            // A sticky balloon stays until it is dismissed, and true also records it in the event
            // log.
            group = new NotificationGroup(displayId, NotificationDisplayType.STICKY_BALLOON, true);
            this.title = title;
        }

        @Override
        public void info(Project project, String text, Object... args) {
            // A null listener means clicks on links inside the text are not handled.
            group.createNotification(title, format(text, args), NotificationType.INFORMATION, null).notify(project);
        }

        @Override
        public void info(Project project, NotificationListener listener, String text, Object... args) {
            // The listener receives hyperlink clicks in the text, as the error reporter uses it.
            group.createNotification(title, format(text, args), NotificationType.INFORMATION, listener).notify(project);
        }

        @Override
        public void warn(Project project, String text, Object... args) {
            // This is the same as info, but at warning level.
            group.createNotification(title, format(text, args), NotificationType.WARNING, null).notify(project);
        }

        @Override
        public void warn(Project project, NotificationListener listener, String text, Object... args) {
            group.createNotification(title, format(text, args), NotificationType.WARNING, listener).notify(project);
        }

        @Override
        public void error(Project project, String text, Object... args) {
            // This is the same as info, but at error level.
            group.createNotification(title, format(text, args), NotificationType.ERROR, null).notify(project);
        }

        @Override
        public void error(Project project, NotificationListener listener, String text, Object... args) {
            group.createNotification(title, format(text, args), NotificationType.ERROR, listener).notify(project);
        }
    }

    private static class ToolWindowNotification implements Notification {

        private String displayId;
        /**
         * This is the window asked for at construction; the window actually used is worked out
         * again on each call.
         */
        private String toolWindowId;

        public ToolWindowNotification(String displayId, String toolWindowId) {
            this.displayId = displayId;
            this.toolWindowId = toolWindowId;
        }

        @Override
        public void info(Project project, String text, Object... args) {
            // The main id moves to Aone when the main service is idle, and Aone moves back to main
            // when the Aone service is idle. These checks run in order, so with both idle the main
            // id is used; with main busy it stays main; a request for Aone while Aone is idle
            // becomes main.
            String winId = this.toolWindowId;
            if (Utils.equals(winId, TalaDataKeys.TOOL_WINDOW_ID.getKey())
                    && !TalaToolWindowService.getInstance(project).isInUse()) {
                winId = TalaDataKeys.TALA_FOR_AONE_TOOL_WINDOW_ID.getKey();
            }
            if (Utils.equals(winId, TalaDataKeys.TALA_FOR_AONE_TOOL_WINDOW_ID.getKey())
                    && !AoneToolWindowService.getInstance(project).isInUse()) {
                winId = TalaDataKeys.TOOL_WINDOW_ID.getKey();
            }
            // A tool-window group is looked up for each call, with the chosen id. The text is
            // shown without a title.
            NotificationGroup.toolWindowGroup(displayId, winId)
                    .createNotification(format(text, args), NotificationType.INFORMATION)
                    .notify(project);
        }

        @Override
        public void info(Project project, NotificationListener listener, String text, Object... args) {
            // The target window is chosen by the same two checks as the info overload above.
            String winId = this.toolWindowId;
            if (Utils.equals(winId, TalaDataKeys.TOOL_WINDOW_ID.getKey())
                    && !TalaToolWindowService.getInstance(project).isInUse()) {
                winId = TalaDataKeys.TALA_FOR_AONE_TOOL_WINDOW_ID.getKey();
            }
            if (Utils.equals(winId, TalaDataKeys.TALA_FOR_AONE_TOOL_WINDOW_ID.getKey())
                    && !AoneToolWindowService.getInstance(project).isInUse()) {
                winId = TalaDataKeys.TOOL_WINDOW_ID.getKey();
            }
            NotificationGroup.toolWindowGroup(displayId, winId)
                    .createNotification(
                            format(text, args), NotificationType.INFORMATION)
                    .notify(project);
        }

        @Override
        public void warn(Project project, String text, Object... args) {
            // The window is chosen as in info; only the notification type differs.
            String winId = this.toolWindowId;
            if (Utils.equals(winId, TalaDataKeys.TOOL_WINDOW_ID.getKey())
                    && !TalaToolWindowService.getInstance(project).isInUse()) {
                winId = TalaDataKeys.TALA_FOR_AONE_TOOL_WINDOW_ID.getKey();
            }
            if (Utils.equals(winId, TalaDataKeys.TALA_FOR_AONE_TOOL_WINDOW_ID.getKey())
                    && !AoneToolWindowService.getInstance(project).isInUse()) {
                winId = TalaDataKeys.TOOL_WINDOW_ID.getKey();
            }
            // The message is shown as a WARNING notification.
            NotificationGroup.toolWindowGroup(displayId, winId)
                    .createNotification(
                            format(text, args), NotificationType.WARNING)
                    .notify(project);
        }

        @Override
        public void warn(Project project, NotificationListener listener, String text, Object... args) {
            // The window is chosen by the same two-step fallback as the other methods.
            String winId = this.toolWindowId;
            if (Utils.equals(winId, TalaDataKeys.TOOL_WINDOW_ID.getKey())
                    && !TalaToolWindowService.getInstance(project).isInUse()) {
                winId = TalaDataKeys.TALA_FOR_AONE_TOOL_WINDOW_ID.getKey();
            }
            if (Utils.equals(winId, TalaDataKeys.TALA_FOR_AONE_TOOL_WINDOW_ID.getKey())
                    && !AoneToolWindowService.getInstance(project).isInUse()) {
                winId = TalaDataKeys.TOOL_WINDOW_ID.getKey();
            }
            NotificationGroup.toolWindowGroup(displayId, winId)
                    .createNotification(
                            format(text, args), NotificationType.WARNING)
                    .notify(project);
        }

        @Override
        public void error(Project project, String text, Object... args) {
            // The window is chosen as in info before an ERROR notification is posted.
            String winId = this.toolWindowId;
            if (Utils.equals(winId, TalaDataKeys.TOOL_WINDOW_ID.getKey())
                    && !TalaToolWindowService.getInstance(project).isInUse()) {
                winId = TalaDataKeys.TALA_FOR_AONE_TOOL_WINDOW_ID.getKey();
            }
            if (Utils.equals(winId, TalaDataKeys.TALA_FOR_AONE_TOOL_WINDOW_ID.getKey())
                    && !AoneToolWindowService.getInstance(project).isInUse()) {
                winId = TalaDataKeys.TOOL_WINDOW_ID.getKey();
            }
            NotificationGroup.toolWindowGroup(displayId, winId)
                    .createNotification(
                            format(text, args), NotificationType.ERROR)
                    .notify(project);
        }

        @Override
        public void error(Project project, NotificationListener listener, String text, Object... args) {
            // The window is chosen by the same ordered checks; if both services are idle, the main
            // window is used.
            String winId = this.toolWindowId;
            if (Utils.equals(winId, TalaDataKeys.TOOL_WINDOW_ID.getKey())
                    && !TalaToolWindowService.getInstance(project).isInUse()) {
                winId = TalaDataKeys.TALA_FOR_AONE_TOOL_WINDOW_ID.getKey();
            }
            if (Utils.equals(winId, TalaDataKeys.TALA_FOR_AONE_TOOL_WINDOW_ID.getKey())
                    && !AoneToolWindowService.getInstance(project).isInUse()) {
                winId = TalaDataKeys.TOOL_WINDOW_ID.getKey();
            }
            // The message is posted at ERROR level in the chosen tool window.
            NotificationGroup.toolWindowGroup(displayId, winId)
                    .createNotification(
                            format(text, args), NotificationType.ERROR)
                    .notify(project);
        }
    }

}
