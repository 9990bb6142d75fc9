// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.codeStyle;

/** Name matching options. */
public final class NameUtil {
    private NameUtil() {
    }

    /** Which letters of a pattern must match case. */
    public enum MatchingCaseSensitivity {
        NONE, FIRST_LETTER, ALL
    }
}
