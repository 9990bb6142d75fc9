package com.tordenix.intellij.qoder.ui.notifications;

import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.action.AuthLoginAction;
import com.tordenix.intellij.qoder.ui.action.OpenSettingsAction;
import com.tordenix.intellij.qoder.ui.action.SwitchIdentityAction;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

/**
 * Notifications that ask the user to sign in, switch identity or sign the data policy, each with
 * the action that does it.
 */
public class GrantAuthorNotification {

    /**
     * Set on a project once it has been asked to sign in, so the chat asks only once until the
     * user signs in.
     */
    private static final Key<Boolean> LOGIN_NOTIFIED = Key.create("qoder.login.notified");

    private GrantAuthorNotification() {
    }

    /**
     * Asks the project to sign in; with once, only if it has not been asked since it last signed
     * in.
     */
    public static void notifyNeedLogin(Project project, boolean once) {
        if (once && Boolean.TRUE.equals(project.getUserData(LOGIN_NOTIFIED))) {
            return;
        }
        project.putUserData(LOGIN_NOTIFIED, true);
        notifyNeedLoginDirectly(project);
    }

    public static void notifyNeedLoginDirectly(Project project) {
        Notification notification = NotificationFactory.createStickyNotification(I18NConstant.COSY_PLUGIN_NAME,
                CosyBundle.message("message.chat.not.login"), NotificationType.WARNING);
        notification.addAction(new AuthLoginAction());
        notification.notify(project);
    }

    public static void clearLoginNotificationState(Project project) {
        project.putUserData(LOGIN_NOTIFIED, null);
    }

    public static void notifySwitchIdentityDirectly(Project project, String message) {
        Notification notification = NotificationFactory.createStickyNotification(I18NConstant.COSY_PLUGIN_NAME,
                message, NotificationType.WARNING);
        notification.addAction(new SwitchIdentityAction());
        notification.notify(project);
    }

    /**
     * Asks the user to sign the data policy in the settings.
     */
    public static void notifyNeedSignImprovementDirectly(Project project) {
        Notification notification = NotificationFactory.createStickyNotification(I18NConstant.COSY_PLUGIN_NAME,
                CosyBundle.message("notifications.sign.improvement"), NotificationType.INFORMATION);
        notification.addAction(new OpenSettingsAction());
        notification.notify(project);
    }
}
