/*
 * Turns quota and plan notifications pushed for a chat request into IDE warning balloons with
 * action buttons. processNotification resolves the project from the application-wide
 * request-to-project map, then maps each notification type to a message text and buttons. Each
 * button either opens a URL from the notification extras or asks the project's language service to
 * stop quota reminders. ChatNotificationAction wraps each button callback and closes the balloon
 * after the callback runs.
 */
package com.tordenix.intellij.qoder.chat.processor;

import com.tordenix.intellij.qoder.chat.model.ChatQuotaRemindRequest;
import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.model.params.ChatNotification;
import com.tordenix.intellij.qoder.core.lsp.model.params.ChatNotificationRequest;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.ide.BrowserUtil;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.NotNull;

/**
 * chat 通知处理
 *
 */
public class ChatNotificationProcessor {

    private static final Logger log = Logger.getInstance(ChatFinishProcessor.class);
    /**
     * Single shared instance; the private constructor keeps callers on it, and the class keeps
     * only static fields, so calls share no per-call state.
     */
    public static final ChatNotificationProcessor INSTANCE = new ChatNotificationProcessor();

    private ChatNotificationProcessor() {
    }

    /**
     * Declared as Void and returns null on every path; callers get nothing back and depend only on
     * the notifications shown.
     */
    public Void processNotification(ChatNotificationRequest chatNotificationRequest) {
        // requireNonNull throws NullPointerException if the request-to-project map was never
        // stored on the application; a missing entry for this request only yields null, which is
        // handled below.
        Project project = Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).get(chatNotificationRequest.getRequestId());
        // An unknown request cannot be tied to a project, so its entries in the project and
        // answering maps are dropped and nothing is shown.
        if (project == null) {
            Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).remove(chatNotificationRequest.getRequestId());
            Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING)).remove(chatNotificationRequest.getRequestId());
            log.warn("Cannot find project in chat notification processor by requestId " + chatNotificationRequest.getRequestId());
            return null;
        }
        // A null or empty notification list is skipped, so the method returns null right after the
        // project check.
        if (CollectionUtils.isNotEmpty(chatNotificationRequest.getNotifications())) {
            for (ChatNotification notification : chatNotificationRequest.getNotifications()) {
                // Types other than the four cases below match nothing and are ignored; a null type
                // string makes the switch throw NullPointerException.
                switch (notification.getNotificationType()) {
                    case "quota_low" -> {
                        // Boolean.TRUE.equals treats a null tier flag as false, so a notification
                        // without the flag gets the two-button variant, with the pricing link as a
                        // button rather than inside the text.
                        if (Boolean.TRUE.equals(notification.getIsHighestTier())) {
                            // 最高档位用户：只有【不再提醒】按钮
                            String lowBalanceText = CosyBundle.message("quota.low.text.highest", notification.getExtras().getPricingUrl());
                            // The single button sends a ChatQuotaRemindRequest built from true and
                            // this notification's type to the project's language service; the
                            // pricing URL is already placed in the message through the bundle
                            // argument.
                            NotificationFactory.showNotification(
                                    project,
                                    NotificationType.WARNING,
                                    lowBalanceText,
                                    new ChatNotificationAction(CosyBundle.message("quota.do.not.remind.me.again"), unused -> {
                                        Cosy.INSTANCE.getLanguageService(project).dontRemindMeQuota(
                                                new ChatQuotaRemindRequest(true, notification.getNotificationType())
                                        );
                                    })
                            );
                        } else {
                            // 展示余额不足提示，提供【获取更多额度】和【不再提醒】按钮
                            String lowBalanceText = CosyBundle.message("quota.low.text");
                            // The first button opens the pricing URL, read from the extras only
                            // when clicked; the second sends the same don't-remind request as the
                            // highest-tier branch.
                            NotificationFactory.showNotification(
                                    project,
                                    NotificationType.WARNING,
                                    lowBalanceText,
                                    new ChatNotificationAction(CosyBundle.message("quota.get.more.credits.text"), _void -> {
                                        // 点击获取更多额度，打开定价页面
                                        BrowserUtil.browse(notification.getExtras().getPricingUrl());
                                    }), new ChatNotificationAction(CosyBundle.message("quota.do.not.remind.me.again"), _void -> {
                                Cosy.INSTANCE.getLanguageService(project).dontRemindMeQuota(
                                        new ChatQuotaRemindRequest(true, notification.getNotificationType())
                                );
                            }));
                        }
                    }
                    // Same layout as quota_low with the exceed texts; the remind request carries
                    // quota_exceeded, so each type is silenced by its own request.
                    case "quota_exceeded" -> {
                        if (Boolean.TRUE.equals(notification.getIsHighestTier())) {
                            // 最高档位用户：只有【不再提醒】按钮
                            String quotaExceededText = CosyBundle.message("quota.exceed.text.highest", notification.getExtras().getPricingUrl());
                            NotificationFactory.showNotification(
                                    project,
                                    NotificationType.WARNING,
                                    quotaExceededText,
                                    new ChatNotificationAction(CosyBundle.message("quota.do.not.remind.me.again"), _void -> {
                                        Cosy.INSTANCE.getLanguageService(project).dontRemindMeQuota(
                                                new ChatQuotaRemindRequest(true, notification.getNotificationType())
                                        );
                                    })
                            );
                        } else {
                            // 展示额度用尽提示，提供【获取更多额度】和【不再提醒】按钮
                            String quotaExceededText = CosyBundle.message("quota.exceed.text");
                            NotificationFactory.showNotification(
                                    project,
                                    NotificationType.WARNING,
                                    quotaExceededText,
                                    new ChatNotificationAction(CosyBundle.message("quota.get.more.credits.text"), _void -> {
                                        // 点击获取更多额度，打开定价页面
                                        BrowserUtil.browse(notification.getExtras().getPricingUrl());
                                    }), new ChatNotificationAction(CosyBundle.message("quota.do.not.remind.me.again"), _void -> {
                                Cosy.INSTANCE.getLanguageService(project).dontRemindMeQuota(
                                        new ChatQuotaRemindRequest(true, notification.getNotificationType())
                                );
                            }));
                        }
                    }
                    // Not tier-dependent: one button opens the renew URL from the extras.
                    case "quota_expire_soon" -> {
                        // 套餐即将到期提醒，提供【续约】按钮
                        String quotaExpireSoonText = CosyBundle.message("plan.expire.soon.text");
                        NotificationFactory.showNotification(
                                project,
                                NotificationType.WARNING,
                                quotaExpireSoonText,
                                new ChatNotificationAction(CosyBundle.message("plan.expire.soon.renew.text"), _void -> {
                                    // 点击续约，打开续约页面
                                    BrowserUtil.browse(notification.getExtras().getRenewUrl());
                                })
                        );
                    }
                    // Same shape as quota_expire_soon, but the button opens the upgrade URL.
                    case "trial_expire_soon" -> {
                        // 试用即将到期提醒，提供升级按钮
                        String trialExpireSoonText = CosyBundle.message("pro.trial.expire.soon.text");
                        NotificationFactory.showNotification(
                                project,
                                NotificationType.WARNING,
                                trialExpireSoonText,
                                new ChatNotificationAction(CosyBundle.message("pro.trial.expire.soon.upgrade.text"), _void -> {
                                    // 点击升级，打开升级页面
                                    BrowserUtil.browse(notification.getExtras().getUpgradeUrl());
                                })
                        );
                    }
                }
            }
        }
        return null;
    }

    /**
     * Notification button that runs its callback and then expires the balloon.
     */
    public static class ChatNotificationAction extends NotificationAction {

        /**
         * Typed as Consumer<Void> because a click carries no data; it is invoked with null.
         */
        private final Consumer<Void> callback;

        public ChatNotificationAction(String text, Consumer<Void> callback) {
            super(text);
            this.callback = callback;
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent anActionEvent, @NotNull Notification notification) {
            // A null callback is accepted; the button then only dismisses the notification.
            if (null != callback) {
                callback.accept(null);
            }
            // Expiring after the callback closes the balloon whichever button was pressed, so the
            // same action cannot be clicked twice from it.
            notification.expire();
        }

    }
}
