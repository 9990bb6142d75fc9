/*
 * Turns server chat notifications for a request into IDE warning notifications with clickable
 * actions. A single shared instance finds the request's project in application user-data maps and
 * walks the request's notification list. For each known type it builds a warning whose actions
 * open a pricing, renewal or upgrade URL, or ask the language service to stop quota reminders.
 * ChatNotificationAction wraps such a callback and expires the notification after the callback
 * runs.
 */
package com.tordenix.intellij.cosy.chat.processor;

import com.tordenix.intellij.cosy.chat.model.ChatQuotaRemindRequest;
import com.tordenix.intellij.cosy.constants.CosyKey;
import com.tordenix.intellij.cosy.core.Cosy;
import com.tordenix.intellij.cosy.core.lsp.model.params.ChatNotification;
import com.tordenix.intellij.cosy.core.lsp.model.params.ChatNotificationRequest;
import com.tordenix.intellij.cosy.ui.notifications.NotificationFactory;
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

public class ChatNotificationProcessor {

    private static final Logger log = Logger.getInstance(ChatFinishProcessor.class);

    public static final ChatNotificationProcessor INSTANCE = new ChatNotificationProcessor();

    private ChatNotificationProcessor() {
    }

    /**
     * Returns null on every path, so it fits a Void-typed handler. When the request's project is
     * unknown, the request's project and answering entries are removed and nothing is shown.
     */
    public Void processNotification(ChatNotificationRequest request) {
        Project project = Objects.requireNonNull(ApplicationManager.getApplication()
                .getUserData(CosyKey.REQUEST_TO_PROJECT)).get(request.getRequestId());
        if (project == null) {
            // 取消 request 映射
            Objects.requireNonNull(ApplicationManager.getApplication()
                    .getUserData(CosyKey.REQUEST_TO_PROJECT)).remove(request.getRequestId());
            Objects.requireNonNull(ApplicationManager.getApplication()
                    .getUserData(CosyKey.REQUEST_ANSWERING)).remove(request.getRequestId());
            log.warn("Cannot find project in chat notification processor by requestId " + request.getRequestId());
            return null;
        }

        // A null or empty notification list shows nothing. Types are matched by exact string and
        // unknown ones are skipped. A null type throws NullPointerException from the string
        // switch.
        if (CollectionUtils.isNotEmpty(request.getNotifications())) {
            for (ChatNotification notification : request.getNotifications()) {
                switch (notification.getNotificationType()) {
                    case "quota_low":
                        // Highest-tier users get the pricing URL inside the text and only a
                        // do-not-remind action. Other users get plain text, a button that opens
                        // the pricing URL, and the do-not-remind action.
                        if (Boolean.TRUE.equals(notification.getIsHighestTier())) {
                            String msgTxt = CosyBundle.message("quota.low.text.highest", notification.getExtras().getPricingUrl());
                            NotificationFactory.showNotification(project, NotificationType.WARNING, msgTxt,
                                    new ChatNotificationAction(CosyBundle.message("quota.do.not.remind.me.again"), s -> {
                                        Cosy.INSTANCE.getLanguageService(project).dontRemindMeQuota(new ChatQuotaRemindRequest(true, notification.getNotificationType()));
                                    }));
                        } else {
                            String msgTxt = CosyBundle.message("quota.low.text");
                            NotificationFactory.showNotification(project, NotificationType.WARNING, msgTxt,
                                    new ChatNotificationAction(CosyBundle.message("quota.get.more.credits.text"), s -> {
                                        // The URL is read from extras only when the button is
                                        // clicked, while the highest-tier text reads it up front
                                        // when the message is built.
                                        BrowserUtil.browse(notification.getExtras().getPricingUrl());
                                    }),
                                    new ChatNotificationAction(CosyBundle.message("quota.do.not.remind.me.again"), s -> {
                                        Cosy.INSTANCE.getLanguageService(project).dontRemindMeQuota(new ChatQuotaRemindRequest(true, notification.getNotificationType()));
                                    }));
                        }
                        break;
                    // Same layout as quota_low with the exceed texts. The do-not-remind request
                    // carries quota_exceeded as its type rather than quota_low.
                    case "quota_exceeded":
                        if (Boolean.TRUE.equals(notification.getIsHighestTier())) {
                            String msgTxt = CosyBundle.message("quota.exceed.text.highest", notification.getExtras().getPricingUrl());
                            NotificationFactory.showNotification(project, NotificationType.WARNING, msgTxt,
                                    new ChatNotificationAction(CosyBundle.message("quota.do.not.remind.me.again"), s -> {
                                        Cosy.INSTANCE.getLanguageService(project).dontRemindMeQuota(new ChatQuotaRemindRequest(true, notification.getNotificationType()));
                                    }));
                        } else {
                            String msgTxt = CosyBundle.message("quota.exceed.text");
                            NotificationFactory.showNotification(project, NotificationType.WARNING, msgTxt,
                                    new ChatNotificationAction(CosyBundle.message("quota.get.more.credits.text"), s -> {
                                        BrowserUtil.browse(notification.getExtras().getPricingUrl());
                                    }),
                                    new ChatNotificationAction(CosyBundle.message("quota.do.not.remind.me.again"), s -> {
                                        Cosy.INSTANCE.getLanguageService(project).dontRemindMeQuota(new ChatQuotaRemindRequest(true, notification.getNotificationType()));
                                    }));
                        }
                        break;
                    case "quota_expire_soon":
                        // msgTxt is declared directly in the switch block, so its scope runs on
                        // through the later cases, which is why the next case uses msgTxt2.
                        String msgTxt = CosyBundle.message("plan.expire.soon.text");
                        // Plan expiry shows one renew action that opens the renew URL from extras.
                        // This type and the trial type offer no do-not-remind option.
                        NotificationFactory.showNotification(project, NotificationType.WARNING, msgTxt,
                                new ChatNotificationAction(CosyBundle.message("plan.expire.soon.renew.text"), s -> {
                                    BrowserUtil.browse(notification.getExtras().getRenewUrl());
                                }));
                        break;
                    case "trial_expire_soon":
                        // Trial expiry offers a single action that opens the upgrade URL from the
                        // notification's extras.
                        String msgTxt2 = CosyBundle.message("pro.trial.expire.soon.text");
                        NotificationFactory.showNotification(project, NotificationType.WARNING, msgTxt2,
                                new ChatNotificationAction(CosyBundle.message("pro.trial.expire.soon.upgrade.text"), s -> {
                                    BrowserUtil.browse(notification.getExtras().getUpgradeUrl());
                                }));
                        break;
                    default:
                        break;
                }
            }
        }
        return null;
    }

    /**
     * Notification button that runs an optional callback with a null argument and then expires the
     * notification, so one click on any of its actions dismisses it.
     */
    public static class ChatNotificationAction extends NotificationAction {
        private final Consumer<Void> callback;

        public ChatNotificationAction(String text, Consumer<Void> callback) {
            super(text);
            this.callback = callback;
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent anActionEvent, @NotNull Notification notification) {
            // A null callback is allowed, and the click then only expires the notification.
            if (null != callback) {
                callback.accept(null);
            }
            notification.expire();
        }
    }

}
