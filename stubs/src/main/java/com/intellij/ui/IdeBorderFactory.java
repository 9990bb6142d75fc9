// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

import javax.swing.border.Border;

public final class IdeBorderFactory {
    private IdeBorderFactory() {
    }

    /** A line on the sides given by SideBorder's flags. */
    public static Border createBorder(int borders) {
        return new SideBorder(JBColor.border(), borders);
    }
}
