// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.application.options;

import com.intellij.psi.codeStyle.CodeStyleSettings;

/** The code style settings; the host has only the defaults. */
public final class CodeStyle {
    private static final CodeStyleSettings DEFAULTS = new CodeStyleSettings();

    private CodeStyle() {
    }

    public static CodeStyleSettings getDefaultSettings() {
        return DEFAULTS;
    }
}
