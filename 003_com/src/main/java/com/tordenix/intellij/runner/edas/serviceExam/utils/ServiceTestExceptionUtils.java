/*
 * Rewrites two known error messages into Chinese user-facing text and passes any other message
 * through unchanged.
 */
package com.tordenix.intellij.runner.edas.serviceExam.utils;

import com.tordenix.intellij.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceTestExceptionUtils {

    private static final Pattern NO_PERMISSION = Pattern.compile("(You are not authorized to perform .* Please authorize the following RAM permission policy to perform the operation)");
    private static final Pattern NOT_OPEN = Pattern.compile("Edas.errorcode.User.Invalid.message");

    /**
     * Checks the permission pattern first: only the matched sentence is replaced, so the listed
     * policy after it survives. The not-opened code replaces the whole message instead. Null or
     * empty input is returned as is.
     */
    public static String transformExceptionMessage(String msg){
        if (StringUtils.isEmpty(msg)) {
            return msg;
        }
        Matcher matcher = NO_PERMISSION.matcher(msg);
        if(matcher.find()){
            String newTips = "您当前子账号无权限进行该操作，请使用主账号将以下RAM授权策略添加至当前账号中";
            msg = msg.replace(matcher.group(1),newTips);
            return msg;
        }
        matcher = NOT_OPEN.matcher(msg);
        if(matcher.find()){
            msg = "当前账号未开通EDAS，产品详情见 https://www.aliyun.com/product/edas";
            return msg;
        }

        return msg;
    }
}
