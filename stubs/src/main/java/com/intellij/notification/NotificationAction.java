// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;

public abstract class NotificationAction extends DumbAwareAction {
    public NotificationAction(String text) {
        super(text);
    }

    public static NotificationAction createSimple(String text, Runnable action) {
        return new NotificationAction(text) {
            @Override
            public void actionPerformed(AnActionEvent e, Notification notification) {
                action.run();
            }
        };
    }

    public static NotificationAction createSimpleExpiring(String text, Runnable action) {
        return new NotificationAction(text) {
            @Override
            public void actionPerformed(AnActionEvent e, Notification notification) {
                notification.expire();
                action.run();
            }
        };
    }

    @Override
    public final void actionPerformed(AnActionEvent e) {
        actionPerformed(e, e.getData(Notification.KEY));
    }

    public abstract void actionPerformed(AnActionEvent e, Notification notification);
}
