/*
 * Turns the reason string of a failed streamed answer into text for the user. The reason is parsed
 * as JSON into CosySseErrorMessage. Text that cannot be parsed is shown after a generic
 * abnormal-answer prefix, and a missing code gives that prefix with the request id. Known codes
 * map to fixed I18NConstant values or CosyBundle messages. Codes 104 and 111 read the cached
 * AuthStatus from LoginUtil so the message can name the user and organization. Codes 112 and 114
 * defer to InlineChatPanel's quota message.
 */
package com.tordenix.intellij.qoder.util;

import com.alibaba.fastjson.JSON;
import com.tordenix.intellij.qoder.constants.ScenarioConstants;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthWhitelistStatusEnum;
import com.tordenix.intellij.cosy.ui.chat.inline.InlineChatPanel;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.CosySseErrorMessage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

public class ErrorMessageHandler {

    private static Logger log = Logger.getInstance(ErrorMessageHandler.class);

    public static String convertErrorMessage(Project project,String requestId, String reason,String scenario) {
        // A null reason gives an empty string, not the abnormal-answer prefix.
        if (reason == null) {
            return "";
        }
        CosySseErrorMessage cosySseErrorMessage = null;
        try {
            // Any parse exception is only logged, so cosySseErrorMessage stays null and the raw
            // reason is shown below.
            cosySseErrorMessage = JSON.parseObject(reason, CosySseErrorMessage.class);
        } catch (Exception e) {
            log.warn("reason cannot be parsed to CosySseErrorMessage");
        }

        if(cosySseErrorMessage == null){
            return I18NConstant.CHAT_ANSWER_ABNORMAL + reason;
        }

        if(cosySseErrorMessage.getCode() == null){
            return I18NConstant.CHAT_ANSWER_ABNORMAL + "request_id="+requestId;
        }

        // Codes are matched as exact strings. For example, code "999" with request id "r1" falls
        // to default and yields the prefix followed by "code=999, request_id=r1".
        switch (cosySseErrorMessage.getCode()) {
            case "101":
                return I18NConstant.AUTH_SIGNATURE_INVALID;
            case "102":
                return I18NConstant.AUTH_TIMESTAMP_OUTDATED;
            case "103":
                return I18NConstant.AUTH_DUPLICATE_REQUEST;
            case "104":
                return getNoAccessRightText(LoginUtil.getAuthStatusCacheFirst(project));
            case "111":
                return getErrorMessageForOrderExpired(project);
            case "105":
                return I18NConstant.AUTH_LOGIN_OUTDATED;
            case "107":
                return CosyBundle.message("message.chat.answer.login.ip.whitelist.error");
            case "108":
                return CosyBundle.message("message.chat.answer.login.require.licence.access");
            case "109":
                return CosyBundle.message("message.chat.answer.login.app.disabled.error");
            case "112":
            // Both quota codes share one message builder, which receives an empty second argument
            // and the raw reason unchanged.
            case "114":
                return InlineChatPanel.getQuotaUsageExceptionMessage(project, "", reason);
            case "418":
                return I18NConstant.INTENTION_INVALID;
            case "110":
                // Only code 110 depends on scenario. The commit-message scenario gets the
                // completion-limit text, and any other scenario, including null, gets the
                // chat-limit text.
                if (ScenarioConstants.SCENARIO_GENERATE_COMMIT_MSG.equals(scenario)) {
                    return CosyBundle.message("message.inlay.completion.reach.limit.error");
                } else {
                    return CosyBundle.message("message.chat.answer.reach.limit.error");
                }
            default:
                return I18NConstant.CHAT_ANSWER_ABNORMAL + "code=" + cosySseErrorMessage.getCode()+", request_id="+requestId;
        }
    }

    /**
     * Starts from the unknown-whitelist text and keeps it when status or its whitelist is null, or
     * when the whitelist matches PASS. Otherwise NO_LICENCE is tested first, then
     * ORG_ORDER_EXPIRED, then any remaining value.
     */
    private static String getNoAccessRightText(AuthStatus status) {
        String message = CosyBundle.message("notifications.auth.whitelist.unknown");
        if(status == null || status.getWhitelist() == null){
            return message;
        }

        if(status.getWhitelist() == AuthWhitelistStatusEnum.NO_LICENCE.getValue()){
            message = CosyBundle.message("message.chat.answer.login.require.licence.access");
        }else if(status.getWhitelist() == AuthWhitelistStatusEnum.ORG_ORDER_EXPIRED.getValue()){
            // The template is filled with the user name first and the organization name second.
            message = String.format(CosyBundle.message("message.chat.answer.org.order.expired"),status.getName(),status.getOrgName());
        }else if(status.getWhitelist() != AuthWhitelistStatusEnum.PASS.getValue()){
            // A non-blank orgId chooses the organization-member template from AuthStatusUtil,
            // filled with name and org name. Without one, only the user name is inserted.
            if(org.apache.commons.lang3.StringUtils.isNotBlank(status.getOrgId())){
                message = String.format(AuthStatusUtil.getNoAccessMessageForOrgMember("message.chat.answer.login.require.org.access"),status.getName(),status.getOrgName());
            }else{
                message = String.format(CosyBundle.message("message.chat.answer.login.require.access"),status.getName());
            }
        }

        return message;
    }

    /**
     * Gives the same order-expired text as the whitelist branch, whatever the whitelist value.
     * Only a null status falls back to the unknown text.
     */
    private static String getErrorMessageForOrderExpired(Project project){
        String message = CosyBundle.message("notifications.auth.whitelist.unknown");
        AuthStatus authStatus = LoginUtil.getAuthStatusCacheFirst(project);
        if(authStatus == null){
            return message;
        }
        return String.format(CosyBundle.message("message.chat.answer.org.order.expired"),authStatus.getName(),authStatus.getOrgName());
    }
}
