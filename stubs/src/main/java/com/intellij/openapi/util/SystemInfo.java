// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.util;

public final class SystemInfo {
    private static final String OS = System.getProperty("os.name").toLowerCase();
    public static final boolean isWindows = OS.startsWith("windows");
    public static final boolean isMac = OS.startsWith("mac");
    public static final boolean isLinux = OS.startsWith("linux");
    public static final boolean isWin = isWindows;
    public static final boolean isWin10OrNewer = isWindows && !OS.matches("windows (7|8|8\\.1|vista|xp).*");
    public static final boolean isFileSystemCaseSensitive = !isWindows && !isMac;

    private SystemInfo() {
    }
}
