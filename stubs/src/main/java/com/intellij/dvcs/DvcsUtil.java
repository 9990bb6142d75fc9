// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.dvcs;

public class DvcsUtil {
    private DvcsUtil() {
    }

    /** The first 8 characters of a commit hash. */
    public static String getShortHash(String hash) {
        return hash.length() <= 8 ? hash : hash.substring(0, 8);
    }
}
