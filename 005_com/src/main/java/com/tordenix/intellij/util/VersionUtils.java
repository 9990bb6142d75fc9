package com.tordenix.intellij.util;

import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.util.Version;

/**
 * The version of the IDE the plugin runs in.
 */
public class VersionUtils {

    /**
     * Null when the IDE's version is not known.
     */
    public static Version curVersion() {
        ApplicationInfo info = ApplicationInfo.getInstance();
        return info == null ? null : Version.parseVersion(info.getFullVersion());
    }
}
