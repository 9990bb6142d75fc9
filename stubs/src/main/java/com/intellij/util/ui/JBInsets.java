// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util.ui;

import java.awt.Insets;
import java.awt.Rectangle;

public class JBInsets extends Insets {
    public JBInsets(int top, int left, int bottom, int right) {
        super(top, left, bottom, right);
    }

    /** Shrinks the rectangle by the insets. */
    public static void removeFrom(Rectangle rectangle, Insets insets) {
        if (insets == null) return;
        rectangle.x += insets.left;
        rectangle.y += insets.top;
        rectangle.width -= insets.left + insets.right;
        rectangle.height -= insets.top + insets.bottom;
    }
}
