/*
 * Builds and shows the assistant's notifications in two kinds: notifications in the IDE's
 * notification area, which all carry GROUP_ID and, except for the error and title-only ones, take
 * the plugin name as their title; and toasts built with JBPopupFactory, which fade out after
 * TOAST_FADEOUT_MILLIS and close on a click outside. The notify methods show at once. The create
 * methods return a notification that the caller must still give actions and show. Toasts go
 * through showBalloon, which queues the show on the event thread.
 */
package com.tordenix.intellij.qoder.ui.notifications;

import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.JBPopupFactory;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * The assistant's notifications: balloons in the IDE's notification area under its own group,
 * and short toasts next to a component.
 */
public class NotificationFactory {

    /**
     * Every notification built here carries this id, so they all fall in the one group with this
     * name.
     */
    public static final String GROUP_ID = "Qoder Notification Group";

    /**
     * Toasts fade out after 3000 milliseconds, that is three seconds.
     */
    private static final long TOAST_FADEOUT_MILLIS = 3000L;

    private NotificationFactory() {
    }

    /**
     * The actions are added in the order given. With none passed, the notification shows only its
     * text.
     */
    public static void showNotification(Project project, NotificationType type, String content, AnAction... actions) {
        Notification notification = new Notification(GROUP_ID, I18NConstant.COSY_PLUGIN_NAME, content, type);
        for (AnAction action : actions) {
            notification.addAction(action);
        }
        notification.notify(project);
    }

    public static void showInfoNotification(Project project, String content) {
        showNotification(project, NotificationType.INFORMATION, content);
    }

    /**
     * An information notification whose text is its title, with no further content.
     */
    public static void showInfoNotificationWithTitle(Project project, String title) {
        // The content is the empty string, so the title carries the whole message.
        new Notification(GROUP_ID, title, "", NotificationType.INFORMATION).notify(project);
    }

    public static void showWarnNotification(Project project, String content) {
        showNotification(project, NotificationType.WARNING, content);
    }

    /**
     * Unlike showNotification, the caller chooses the title here, and no actions can be added.
     */
    public static void showErrorNotification(Project project, String title, String content) {
        new Notification(GROUP_ID, title, content, NotificationType.ERROR).notify(project);
    }

    /**
     * A notification that stays until the user acts on it; the caller adds actions and shows it.
     */
    public static Notification createStickyNotification(String title, String content, NotificationType type) {
        // Built the same way as the notifications above; the only difference is that it is
        // returned rather than shown.
        return new Notification(GROUP_ID, title, content, type);
    }

    public static Notification createInfoStickyNotification(String title, String content) {
        return createStickyNotification(title, content, NotificationType.INFORMATION);
    }

    /**
     * The content is read as HTML, and the balloon takes the colours of the given message type.
     */
    public static Balloon showToast(JComponent component, MessageType type, String content) {
        return showBalloon(component, JBPopupFactory.getInstance().createHtmlTextBalloonBuilder(content, type, null)
                .setFadeoutTime(TOAST_FADEOUT_MILLIS).setHideOnClickOutside(true).createBalloon());
    }

    public static Balloon showToast(JComponent component, Icon icon, String content) {
        // The icon replaces the message type's icon, while the background stays that of an
        // information message.
        return showBalloon(component, JBPopupFactory.getInstance()
                .createHtmlTextBalloonBuilder(content, icon, MessageType.INFO.getPopupBackground(), null)
                .setFadeoutTime(TOAST_FADEOUT_MILLIS).setHideOnClickOutside(true).createBalloon());
    }

    private static Balloon showBalloon(JComponent component, Balloon balloon) {
        // The show runs later on the event thread, so this method may be called from any thread.
        // It returns the balloon before it appears, placed above the component.
        ApplicationManager.getApplication().invokeLater(() -> balloon.show(component, Balloon.Position.above));
        return balloon;
    }
}
