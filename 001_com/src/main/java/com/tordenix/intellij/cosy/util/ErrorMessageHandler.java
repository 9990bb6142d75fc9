/*
 * Turns the error reason of a failed request into the text shown to the user. The reason is parsed
 * as JSON into CosySseErrorMessage. If it can't be parsed or carries no code, the result is a
 * generic abnormal-answer message. Otherwise the code is tried in a fixed order: codes 104 and 111
 * build text from the cached auth status, quota codes are handed to InlineChatPanel, then
 * ErrorCodeTextService text is used, then locally bundled texts, and finally a generic message
 * with the code and request id.
 */
package com.tordenix.intellij.cosy.util;

import com.alibaba.fastjson.JSON;
import com.tordenix.intellij.cosy.constants.ScenarioConstants;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthWhitelistStatusEnum;
import com.tordenix.intellij.cosy.service.ErrorCodeTextService;
import com.tordenix.intellij.cosy.ui.chat.inline.InlineChatPanel;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.ui.search.model.CosySseErrorMessage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 错误码处理
 */
public class ErrorMessageHandler {

    private static Logger log = Logger.getInstance(ErrorMessageHandler.class);

    public static String convertErrorMessage(Project project, String requestId, String reason, String scenario) {
        if (reason == null) {
            return "";
        }
        CosySseErrorMessage msg = null;
        // A parse failure is only logged, so msg stays null and the raw reason is appended to the
        // generic message.
        try {
            msg = JSON.parseObject(reason, CosySseErrorMessage.class);
        } catch (Exception e) {
            log.warn("reason cannot be parsed to CosySseErrorMessage");
        }
        if (msg == null) {
            return I18NConstant.CHAT_ANSWER_ABNORMAL + reason;
        }
        if (msg.getCode() == null) {
            return I18NConstant.CHAT_ANSWER_ABNORMAL + "request_id=" + requestId;
        }
        String code = msg.getCode();
        // These checks run before the ErrorCodeTextService lookup, so remote text for codes 104,
        // 111 and the quota codes is never used.
        if ("104".equals(code)) {
            return getNoAccessRightText(LoginUtil.getAuthStatusCacheFirst(project));
        } else if ("111".equals(code)) {
            return getErrorMessageForOrderExpired(project);
        } else if (isQuotaUsageCode(code)) {
            return InlineChatPanel.getQuotaUsageExceptionMessage(project, "", reason);
        }
        // 获取带arguments和requestId的错误码i18n
        Map<String, Object> args = new HashMap<>();
        // The remote lookup gets the server message and the request id as named arguments. A null
        // result means there is no remote text for this code.
        args.put("message", msg.getMessage());
        args.put("requestId", requestId);
        String remote = ErrorCodeTextService.getErrorTextOrNull(code, null, args);
        if (remote != null) {
            return remote;
        }
        // 获取本地配置的错误码i18n
        String local = getLocalErrorMessage(scenario, code);
        if (local != null) {
            return local;
        }
        // Last fallback. Example: code "999" with request id "r1" yields CHAT_ANSWER_ABNORMAL
        // followed by "code=999, request_id=r1".
        return I18NConstant.CHAT_ANSWER_ABNORMAL + "code=" + code + ", request_id=" + requestId;
    }

    /**
     * Quota codes are passed to InlineChatPanel together with the full raw reason, so it can build
     * its own message from it.
     */
    private static boolean isQuotaUsageCode(String code) {
        switch (code) {
        case "112":
        case "113":
        case "114":
        case "115":
        case "119":
        case "100403":
            return true;
        default:
            return false;
        }
    }

    /**
     * Returns null for codes without local text, which sends the caller to the generic fallback.
     * Code 110 is the only scenario-dependent case: commit-message generation gets the
     * inlay-completion limit text, and every other scenario gets the chat limit text.
     */
    private static String getLocalErrorMessage(String scenario, String code) {
        switch (code) {
        case "101":
            return I18NConstant.AUTH_SIGNATURE_INVALID;
        case "102":
            return I18NConstant.AUTH_TIMESTAMP_OUTDATED;
        case "103":
            return I18NConstant.AUTH_DUPLICATE_REQUEST;
        case "105":
            return I18NConstant.AUTH_LOGIN_OUTDATED;
        case "107":
            return CosyBundle.message("message.chat.answer.login.ip.whitelist.error");
        case "108":
            return CosyBundle.message("message.chat.answer.login.require.licence.access");
        case "109":
            return CosyBundle.message("message.chat.answer.login.app.disabled.error");
        case "418":
            return I18NConstant.INTENTION_INVALID;
        case "110":
            if (ScenarioConstants.SCENARIO_GENERATE_COMMIT_MSG.equals(scenario)) {
                return CosyBundle.message("message.inlay.completion.reach.limit.error");
            }
            return CosyBundle.message("message.chat.answer.reach.limit.error");
        default:
            return null;
        }
    }

    /**
     * A missing status or whitelist value yields the unknown-whitelist text, and so does PASS.
     * NO_LICENCE and ORG_ORDER_EXPIRED have their own texts. Any other value gives an
     * access-required text, in its org-member form when the user has a non-blank orgId.
     */
    private static String getNoAccessRightText(AuthStatus status) {
        String message = CosyBundle.message("notifications.auth.whitelist.unknown");
        if (status == null || status.getWhitelist() == null) {
            return message;
        }
        if (status.getWhitelist() == AuthWhitelistStatusEnum.NO_LICENCE.getValue()) {
            message = CosyBundle.message("message.chat.answer.login.require.licence.access");
        } else if (status.getWhitelist() == AuthWhitelistStatusEnum.ORG_ORDER_EXPIRED.getValue()) {
            message = String.format(CosyBundle.message("message.chat.answer.org.order.expired"), status.getName(),
                    status.getOrgName());
        } else if (status.getWhitelist() != AuthWhitelistStatusEnum.PASS.getValue()) {
            if (StringUtils.isNotBlank(status.getOrgId())) {
                message = String.format(
                        AuthStatusUtil.getNoAccessMessageForOrgMember("message.chat.answer.login.require.org.access"),
                        status.getName(), status.getOrgName());
            } else {
                message = String.format(CosyBundle.message("message.chat.answer.login.require.access"),
                        status.getName());
            }
        }
        return message;
    }

    /**
     * Uses the same order-expired text as the ORG_ORDER_EXPIRED branch, but for code 111 it
     * applies whatever the whitelist value is. Only a missing auth status falls back to the
     * unknown text.
     */
    private static String getErrorMessageForOrderExpired(Project project) {
        String message = CosyBundle.message("notifications.auth.whitelist.unknown");
        AuthStatus authStatus = LoginUtil.getAuthStatusCacheFirst(project);
        if (authStatus == null) {
            return message;
        }
        return String.format(CosyBundle.message("message.chat.answer.org.order.expired"), authStatus.getName(),
                authStatus.getOrgName());
    }
}
