// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.scale;

/** Scales sizes for the screen; this host draws at one to one, so a size is itself. */
public final class JBUIScale {
    private JBUIScale() {
    }

    public static int scale(int i) {
        return i;
    }

    public static float scale(float f) {
        return f;
    }
}
