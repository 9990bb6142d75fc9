/*
 * Gates actions on login state and shows warning notifications. Clicking a notification's link
 * expires it and runs the registered login action with a copy of the triggering event. loginAndDo
 * checks the application setting, while checkToolkitLogin and toolkitLogin go through a separate
 * account helper and its dialog.
 */
package com.alibaba.tala.codeup.util;

import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.window.view.dialog.NoAccountDialog;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

public interface LoginUtil {
    /**
     * The runnable runs only when the setting says the user is logged in. Otherwise it is not
     * queued, so the user has to trigger the action again after logging in.
     */
    static void loginAndDo(AnActionEvent e, Runnable runnable) {
        TalaForCodeupApplicationSetting applicationSetting = TalaForCodeupApplicationSetting.getInstance();

        if (!applicationSetting.isLogin()) {
            String message = TalaResourceBundle.getString("Other.LoginUtil.NotEverLogginNotice");
            TalaNotification.project().warn(e.getProject(),
                    (notification, event) -> {
                        notification.expire();
                        ActionUtil.executeAction(TalaDataKeys.LOGIN_ACTION_ID.getKey(), ActionUtil.cloneEvent(e));
                    }
                    , message);
        } else {
            runnable.run();
        }
    }

    static boolean checkToolkitLogin() {
        return AccountUtils.hasAccount();
    }

    static void toolkitLogin() {
        NoAccountDialog dialog = new NoAccountDialog();
        dialog.show();
    }

    /**
     * 尚未登录阿里云
     */
    static void login(Project project, AnActionEvent anActionEvent) {
        // Shows the same notification as loginAndDo but checks no login state first, so the caller
        // decides when it is needed.
        String message = TalaResourceBundle.getString("Other.LoginUtil.NotEverLogginNotice");
        TalaNotification.project().warn(project,
                (notification, event) -> {
                    notification.expire();
                    ActionUtil.executeAction(TalaDataKeys.LOGIN_ACTION_ID.getKey(), ActionUtil.cloneEvent(anActionEvent));
                }
                , message);
    }

    /**
     * Same notification flow under its own notification group, with a fixed message, and it also
     * runs the shared login action ID.
     */
    static void aoneLogin(Project project, AnActionEvent anActionEvent) {
        String message = "尚未登录Aone平台, 请连接内网后, 通过 \"灵狐-登陆\" 或 \"Tools - Tala Pro - 登陆\" 进行登陆";
        TalaNotification.project("Tala for Aone").warn(project,
                (notification, event) -> {
                    notification.expire();
                    ActionUtil.executeAction(TalaDataKeys.LOGIN_ACTION_ID.getKey(), ActionUtil.cloneEvent(anActionEvent));
                }
                , message);
    }
}
