/*
 * Holds shared static constants: a volatile flag recording whether the container runtime has been
 * initialized, error-message strings, a default version string and two endpoint URL strings.
 */
package com.taobao.hsf.lightapi.util;

/**
 * error msg
 */
public class LightConstant {

    /**
     * Volatile so a write by one thread is seen by other threads; it starts as false.
     */
    public volatile static Boolean pandoraInited = false;

    /**
     * None of these fields is final, so any code can reassign them at run time.
     */
    public static String
            INIT_P_FAIL = "init HSF Provider failed.",
            INIT_C_FAIL = "init HSF Consumer failed",
            INIT_PROXY_FAIL = "int HSF Consumer Mock Proxy failed",
            NOT_INIT_BEAN = "please init HSF Bean before any action",
            MULTI_INIT = "please use different HSFBean for each service.",
            PUB_FAIL = "publish HSF Provider failed",
            CONS_FAIL = "subscribe HSF service failed",
            NOT_PUB = "please publish this service first!",
            NOT_CONS = "please subscribe this service first",
            INVALID_IP = "the target IP you set isn't in available address List!";

    public static String
            defaultVersion = "2_5_150420";

    public static String
            versionUrl = "http://ops.example:9999/pandora-web/api/getRecommandSarVersion.do",
            reportUrl = "http://ops.example:9999/pandora-web/api/clientStartMdTool.do";
}
