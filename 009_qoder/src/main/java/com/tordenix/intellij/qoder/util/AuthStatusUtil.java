/*
 * Turns an AuthStatus into a user-facing login message and decides whether the user counts as
 * logged out. generateAuthMessage caches any status whose state is non-null under KEY_AUTH_STATUS
 * on the application. It then handles the error states and passes a logged-in status on to
 * getNoAccessRightText, which picks a bundle message from the whitelist value. For organisation
 * members the message key may switch to a ".vpc" variant when the VPC feature is on or the saved
 * login mode is dedicated.
 */
package com.tordenix.intellij.qoder.util;

import com.tordenix.intellij.qoder.common.BuildFeature;
import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthWhitelistStatusEnum;
import com.tordenix.intellij.qoder.search.enums.LoginModeEnum;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.application.ApplicationManager;
import org.apache.commons.lang3.StringUtils;

public class AuthStatusUtil {

    public static boolean isNotLogin(AuthStatus status) {
        // A null status returns false. A non-null status counts as logged out when its state is
        // missing, NOT_LOGIN or LOGIN_EXPIRED, or when its name is empty even though the state is
        // LOGIN.
        if (status != null && (status.getStatus() == null ||
                status.getStatus() == AuthStateEnum.NOT_LOGIN.getValue() ||
                status.getStatus() == AuthStateEnum.LOGIN_EXPIRED.getValue()||
                StringUtils.isEmpty(status.getName()))) {
            return true;
        }
        return false;
    }

    public static String generateAuthMessage(AuthStatus status) {
        String message = "";

        if (status == null) {
            return I18NConstant.LOGIN_MSG_GET_FAILED;
        }

        // Every status with a non-null state reaches the cache, including network-error and banned
        // states, so the cached value can be an error state.
        if (status.getStatus() == null) {
            // 未登录
            return I18NConstant.LOGIN_MSG_REQUIRE_LOGIN;
        } else {
            // 更新用户状态
            CosyCacheKeys.KEY_AUTH_STATUS.set(ApplicationManager.getApplication(), status);
        }

        if (status.getStatus() == AuthStateEnum.NETWORK_ERROR.getValue()) {
            // 网络错误
            return CosyBundle.message("message.chat.answer.quick.network.error");
        } else if (status.getStatus() == AuthStateEnum.IP_BANNED_ERROR.getValue()) {
            // The IP-ban and disabled-app cases use messageVpc; any other state that is not LOGIN
            // falls through to the generic login request.
            return CosyBundle.messageVpc("message.chat.answer.login.ip.whitelist.error");
        } else if (status.getStatus() == AuthStateEnum.APP_DISABLED_ERROR.getValue()) {
            return CosyBundle.messageVpc("message.chat.answer.login.app.disabled.error");
        } else if (status.getStatus() != AuthStateEnum.LOGIN.getValue()) {
            return I18NConstant.LOGIN_MSG_REQUIRE_LOGIN;
        }

        // 已登录的情况
        // 提示文本
        message = getNoAccessRightText(status);

        // 未知错误
        if (org.apache.commons.lang3.StringUtils.isBlank(message)) {
            // getNoAccessRightText already defaults to this text, so this branch only runs if a
            // looked-up or formatted message comes back blank.
            message = CosyBundle.message("notifications.auth.whitelist.unknown");
        }

        return message;
    }


    /**
     * 验证失败的提示文本
     */
    private static String getNoAccessRightText(AuthStatus status) {
        String message = CosyBundle.message("notifications.auth.whitelist.unknown");
        if (status == null || status.getWhitelist() == null) {
            return message;
        }

        // A PASS whitelist matches no branch, so the unknown-whitelist default set above is kept
        // and returned to generateAuthMessage.
        if (status.getWhitelist() == AuthWhitelistStatusEnum.NO_LICENCE.getValue()) {
            // ram用户未分配阿里云计量包
            message = CosyBundle.message("message.chat.answer.login.require.licence.access");
        } else if (status.getWhitelist() == AuthWhitelistStatusEnum.ORG_ORDER_EXPIRED.getValue()) {
            // 集团账号计量包失效
            message = String.format(CosyBundle.message("message.chat.answer.org.order.expired"),
                    status.getName(), status.getOrgName());
        } else if (status.getWhitelist() != AuthWhitelistStatusEnum.PASS.getValue()) {
            // A non-blank orgId selects the organisation message, formatted with both name and org
            // name; otherwise only the name fills the format.
            if (StringUtils.isNotBlank(status.getOrgId())) {
                // 集团账号用户
                message = String.format(getNoAccessMessageForOrgMember("message.chat.answer.login.require.org.access"),
                        status.getName(), status.getOrgName());
            } else {
                // 阿里云用户
                message = String.format(CosyBundle.message("message.chat.answer.login.require.access"),
                        status.getName());
            }
        }

        return message;
    }
    /**
     * Tries key + ".vpc" when the VPC build feature is on, or when the saved login mode equals
     * DEDICATED ignoring case, and falls back to the original key if that lookup is blank. For
     * example, "a.b" is tried first as "a.b.vpc".
     */
    public static String getNoAccessMessageForOrgMember(String key) {
        String originKey = key;
        if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
            key = key + ".vpc";
        } else {
            // vpc专属租户的情况
            CosySetting settings = CosyPersistentSetting.getInstance().getState();
            if (settings != null && LoginModeEnum.DEDICATED.getLabel().equalsIgnoreCase(settings.getLoginMode())) {
                key = key + ".vpc";
            }
        }
        String value = CosyBundle.message(key);
        if (StringUtils.isNotBlank(value)) {
            return value;
        }

        return CosyBundle.message(originKey);
    }
}
