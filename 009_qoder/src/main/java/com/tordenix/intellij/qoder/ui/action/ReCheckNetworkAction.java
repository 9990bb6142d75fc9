/*
 * Re-checks the sign-in and network state on a pooled thread. It waits for the Cosy service to be
 * ready, asks the project's language service for the auth status, then either shows a network
 * warning or publishes the status on the project message bus. Failures are only logged.
 */
package com.tordenix.intellij.qoder.ui.action;

import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.topic.AuthLoginNotifier;
import com.tordenix.intellij.qoder.util.ThreadUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class ReCheckNetworkAction extends AnAction {
    private static Logger log = Logger.getInstance(ReCheckNetworkAction.class);

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        Project project = anActionEvent.getProject();

        // The readiness wait and the status request can both block, so they run off the UI thread.
        ThreadUtil.execute(() -> {
            // Returns silently when the service is still not ready after the wait, so no status is
            // requested.
            if (!Cosy.INSTANCE.checkAndWaitCosyState(null, project)) {
                return;
            }

            AuthStatus authStatus = null;
            try {
                // The status request waits at most 10000 ms (10 s). A null reply makes getStatus
                // throw, which the catch below logs.
                authStatus = Cosy.INSTANCE.getLanguageService(project).authStatus(10000L);
                if (AuthStateEnum.NETWORK_ERROR.getValue() == authStatus.getStatus()) {
                    // 提示网络异常
                    String text = CosyBundle.message("message.chat.answer.quick.network.error");
                    NotificationFactory.showWarnNotification(project, text);
                } else {
                    // 更新登录状态
                    AuthStatus finalAuthStatus = authStatus;
                    // invokeAndWait runs the listeners on the UI thread and holds this worker
                    // until they finish.
                    SwingUtilities.invokeAndWait(() -> {
                        project.getMessageBus().syncPublisher(AuthLoginNotifier.AUTH_LOGIN_NOTIFICATION).notifyLoginAuth(finalAuthStatus);
                    });
                }
            } catch (Exception e) {
                log.warn("fail to get auth status. " + e.getMessage(), e);
            }
        });
    }
}
