// Stand-in for the IDE's bundled Maven plugin (org.jetbrains.idea.maven): only the members this project calls.
package org.jetbrains.idea.maven.utils;

import java.io.File;

/** Finds Maven's home and settings. */
public final class MavenUtil {
    private MavenUtil() {
    }

    /** The given home, else M2_HOME or MAVEN_HOME, else null. */
    public static File resolveMavenHomeDirectory(String overrideMavenHome) {
        for (String home : new String[]{overrideMavenHome, System.getenv("M2_HOME"), System.getenv("MAVEN_HOME")}) {
            if (home != null && !home.isEmpty() && new File(home).isDirectory()) {
                return new File(home);
            }
        }
        return null;
    }

    /** The given settings file, else ~/.m2/settings.xml. */
    public static File resolveUserSettingsFile(String overriddenUserSettingsFile) {
        if (overriddenUserSettingsFile != null && !overriddenUserSettingsFile.isEmpty()) {
            return new File(overriddenUserSettingsFile);
        }
        return new File(System.getProperty("user.home"), ".m2" + File.separator + "settings.xml");
    }
}
