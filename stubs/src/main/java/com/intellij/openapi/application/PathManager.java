// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.application;

import java.io.File;

/**
 * The host's folders: the config folder is the system property idea.config.path (default ~/.standin-host/config);
 * system, log and plugins folders sit beside it unless idea.system.path / idea.log.path / idea.plugins.path name them.
 */
public final class PathManager {
    private PathManager() {
    }

    public static String getConfigPath() {
        return System.getProperty("idea.config.path", System.getProperty("user.home") + File.separator + ".standin-host" + File.separator + "config");
    }

    private static String beside(String property, String name) {
        String p = System.getProperty(property);
        return p != null ? p : new File(getConfigPath()).getParent() + File.separator + name;
    }

    public static String getSystemPath() {
        return beside("idea.system.path", "system");
    }

    public static String getLogPath() {
        return beside("idea.log.path", "log");
    }

    public static String getPluginsPath() {
        return beside("idea.plugins.path", "plugins");
    }
}
