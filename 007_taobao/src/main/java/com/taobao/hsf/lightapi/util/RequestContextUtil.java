/*
 * Static helpers that read and write per-thread request context through ThreadLocalUtil under
 * fixed string keys; setters store values on the current thread, and the two target-IP getters
 * take them back out.
 */
package com.taobao.hsf.lightapi.util;

import com.taobao.hsf.util.InetAddressUtil;
import com.taobao.hsf.util.ThreadLocalUtil;

public class RequestContextUtil {

    public static String getClientIp() {
        return (String) ThreadLocalUtil.get("_remote_ip");
    }

    public static String getAppNameOfClient() {
        return (String) ThreadLocalUtil.get("_hsf_appname_c");
    }

    public static void setTargetServerIp(String ip) {
        ThreadLocalUtil.set("_hsf_target_server_ip", ip);
    }

    /**
     * Uses remove, so the stored IP is returned once and cleared; a second call without a new set
     * no longer finds it.
     */
    public static String getTargetServerIp() {
        return (String) ThreadLocalUtil.remove("_hsf_target_server_ip");
    }

    public static String getLocalIp() {
        return InetAddressUtil.getIP();
    }

    public static void setUserId(long userId) {
        ThreadLocalUtil.set("_hsf_unit_deploy_user_id", userId);
    }

    public static void setRequestTimeout(int timeout) {
        ThreadLocalUtil.set("_hsf_request_timeout", timeout);
    }

    /**
     * Uses the key target_server_ip, which differs from the _hsf_target_server_ip key used by
     * setTargetServerIp, so the two setter and getter pairs never share a value.
     */
    public static void setProviderIp(String ip) {
        ThreadLocalUtil.set("target_server_ip", ip);
    }

    public static String getProviderIp() {
        return (String) ThreadLocalUtil.remove("target_server_ip");
    }
}
