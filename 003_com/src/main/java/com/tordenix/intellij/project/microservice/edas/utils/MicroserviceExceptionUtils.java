/*
 * Rewrites server error messages for display. When the not-authorized sentence appears anywhere in
 * the message, only that sentence is replaced with a localized tip. When the invalid-user message
 * key appears, the whole message is replaced with a fixed notice. Any other message, including
 * null or empty, comes back unchanged.
 */
package com.tordenix.intellij.project.microservice.edas.utils;

import com.tordenix.intellij.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * microservice Exception Utils.
 *
 */
public class MicroserviceExceptionUtils {

    /**
     * msg pattern
     */
    private static final Pattern NO_PERMISSION = Pattern.compile("(You are not authorized to perform .* Please authorize the following RAM permission policy to perform the operation)");
    private static final Pattern NOT_OPEN = Pattern.compile("Edas.errorcode.User.Invalid.message");

    public static String transformExceptionMessage(String msg) {
        if (StringUtils.isEmpty(msg)) {
            return msg;
        }
        Matcher matcher = NO_PERMISSION.matcher(msg);
        if (matcher.find()) {
            String newTips = "您当前子账号无权限进行该操作，请使用主账号将以下RAM授权策略添加至当前账号中";
            // Only the captured sentence is swapped, so any text before or after it in msg is
            // kept.
            return msg.replace(matcher.group(1), newTips);
        }
        matcher = NOT_OPEN.matcher(msg);
        if (matcher.find()) {
            return "当前账号未开通EDAS，产品详情见 https://www.aliyun.com/product/edas";
        }
        return msg;
    }
}
