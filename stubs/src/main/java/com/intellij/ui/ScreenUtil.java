// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

import java.awt.Rectangle;

public final class ScreenUtil {
    private ScreenUtil() {
    }

    /** Moves (and if need be shrinks) the rectangle so that it lies within the bounds. */
    public static void moveToFit(Rectangle rectangle, Rectangle bounds, java.awt.Insets padding) {
        Rectangle area = new Rectangle(bounds);
        if (padding != null) {
            area.x += padding.left;
            area.y += padding.top;
            area.width -= padding.left + padding.right;
            area.height -= padding.top + padding.bottom;
        }
        rectangle.width = Math.min(rectangle.width, area.width);
        rectangle.height = Math.min(rectangle.height, area.height);
        rectangle.x = Math.max(area.x, Math.min(rectangle.x, area.x + area.width - rectangle.width));
        rectangle.y = Math.max(area.y, Math.min(rectangle.y, area.y + area.height - rectangle.height));
    }
}
