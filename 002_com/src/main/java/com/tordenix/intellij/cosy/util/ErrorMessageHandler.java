/*
 * Turns the error reason of a chat request, expected to be JSON matching CosySseErrorMessage, into
 * localized text for the user. A reason that cannot be parsed falls back to a generic
 * abnormal-answer prefix followed by the raw reason. Known codes map to fixed messages, while
 * codes 104 and 111 read the AuthStatus from LoginUtil.getAuthStatusCacheFirst to fill in user and
 * organization names. Codes that are not listed report both the code and the request id.
 */
package com.tordenix.intellij.cosy.util;

import com.alibaba.fastjson.JSON;
import com.tordenix.intellij.cosy.constants.ScenarioConstants;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthWhitelistStatusEnum;
import com.tordenix.intellij.cosy.ui.chat.inline.InlineChatPanel;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.ui.search.model.CosySseErrorMessage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

public class ErrorMessageHandler {

    private static Logger log = Logger.getInstance(ErrorMessageHandler.class);

    /**
     * 将 reason（json 格式的错误信息）转换为提示文案
     */
    public static String convertErrorMessage(Project project, String requestId, String reason, String scenario) {
        // A null reason yields an empty string rather than a message.
        if (reason == null) {
            return "";
        }

        // 对接 Chat 返回的 json-error 消息
        CosySseErrorMessage cosySseErrorMessage = null;
        try {
            // A parse exception is only logged; the message stays null and the raw-reason fallback
            // below applies.
            cosySseErrorMessage = JSON.parseObject(reason, CosySseErrorMessage.class);
        } catch (Exception e) {
            log.warn("reason cannot be parsed to CosySseErrorMessage");
        }

        if (cosySseErrorMessage == null) {
            return I18NConstant.CHAT_ANSWER_ABNORMAL + reason;
        }
        // JSON without a code reports the request id instead of the reason text.
        if (cosySseErrorMessage.getCode() == null){
            return I18NConstant.CHAT_ANSWER_ABNORMAL + "request_id=" + requestId;
        }
        switch (cosySseErrorMessage.getCode()) {
            case "101":
                return I18NConstant.AUTH_SIGNATURE_INVALID;
            case "102":
                return I18NConstant.AUTH_TIMESTAMP_OUTDATED;
            case "103":
                return I18NConstant.AUTH_DUPLICATE_REQUEST;
            // 无访问权限
            case "104":
                return getNoAccessRightText(LoginUtil.getAuthStatusCacheFirst(project));
            // 过期订单
            case "111":
                return getErrorMessageForOrderExpired(project);
            case "105" : // 登录信息过期
                return I18NConstant.AUTH_LOGIN_OUTDATED;
            case "107":
                return CosyBundle.message("message.chat.answer.login.ip.whitelist.error");
            case "108":
                return CosyBundle.message("message.chat.answer.login.require.licence.access");
            case "109":
                return CosyBundle.message("message.chat.answer.login.app.disabled.error");
            case "112":
            case "114":
                // Both quota codes hand the whole raw reason to the inline chat panel, which
                // builds the text.
                return InlineChatPanel.getQuotaUsageExceptionMessage("", reason);
            case "418": // 意图错误
                return I18NConstant.INTENTION_INVALID;
            case "110":
                // 请求过于频繁
                if (ScenarioConstants.SCENARIO_GENERATE_COMMIT_MSG.equals(scenario)) {
                    return CosyBundle.message("message.inlay.completion.reach.limit.error");
                }
                return CosyBundle.message("message.chat.answer.reach.limit.error");
            default:
                return I18NConstant.CHAT_ANSWER_ABNORMAL + "code=" + cosySseErrorMessage.getCode() + ", request_id=" + requestId;
        }
    }

    /**
     * A null status or a null whitelist keeps the unknown-whitelist text. Otherwise the checks run
     * in order: no licence, then organization order expired, then any value other than PASS
     * chooses an organization-member or a personal message depending on whether orgId is set. PASS
     * also keeps the unknown text.
     */
    private static String getNoAccessRightText(AuthStatus status) {
        String message = CosyBundle.message("notifications.auth.whitelist.unknown");
        if (status == null || status.getWhitelist() == null ) {
            return message;
        }
        if (status.getWhitelist() == AuthWhitelistStatusEnum.NO_LICENCE.getValue()) {
            message = CosyBundle.message("message.chat.answer.login.require.licence.access");
        } else if (status.getWhitelist() == AuthWhitelistStatusEnum.ORG_ORDER_EXPIRED.getValue()) {
            // The placeholders are filled with the user name first, then the organization name.
            message = String.format(CosyBundle.message("message.chat.answer.org.order.expired"), status.getName(), status.getOrgName());
        } else if (status.getWhitelist() != AuthWhitelistStatusEnum.PASS.getValue()) {
            if (org.apache.commons.lang3.StringUtils.isNotBlank(status.getOrgId())) {
                message = String.format(AuthStatusUtil.getNoAccessMessageForOrgMember("message.chat.answer.login.require.org.access"), status.getName(), status.getOrgName());
            } else {
                message = String.format(CosyBundle.message("message.chat.answer.login.require.access"), status.getName());
            }
        }
        return message;
    }

    /**
     * Builds the same order-expired text as the whitelist path, but without checking the whitelist
     * value; only a null status falls back to the unknown text.
     */
    private static String getErrorMessageForOrderExpired(Project project) {
        String message = CosyBundle.message("notifications.auth.whitelist.unknown");
        AuthStatus authStatus = LoginUtil.getAuthStatusCacheFirst(project);
        if (authStatus == null) {
            return message;
        }
        return String.format(CosyBundle.message("message.chat.answer.org.order.expired"), authStatus.getName(), authStatus.getOrgName());
    }
}
