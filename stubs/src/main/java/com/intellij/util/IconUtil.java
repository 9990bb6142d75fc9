// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public final class IconUtil {
    private IconUtil() {
    }

    /** A blank icon of a node icon's size; with showVisibility, as wide as an icon with its visibility mark. */
    public static Icon getEmptyIcon(boolean showVisibility) {
        return showVisibility ? EmptyIcon.create(32, 16) : EmptyIcon.create(16);
    }
}
