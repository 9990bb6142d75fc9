package com.tordenix.commons.cloudapp;

import com.tordenix.commons.cloudapp.model.EnvType;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Versions and console links of cloud apps.
 */
public final class CloudAppUtils {
    private CloudAppUtils() {
    }

    /** A version named after the time it is made, e.g. "20240102150405". */
    public static String getDefaultVersion() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /** The console page that monitors the app's environment. */
    public static String getEcsMornitorUrl(String appId, EnvType envType) {
        return "https://miniapp.console.aliyun.com/#/apps/" + appId + "/env/" + envType.name().toLowerCase() + "/monitor";
    }
}
