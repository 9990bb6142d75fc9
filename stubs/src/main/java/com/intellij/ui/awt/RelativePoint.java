// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.awt;

import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

/** A point in a component's coordinates; without a component, a point on the screen. */
public class RelativePoint {
    private final Component component;
    private final Point point;

    public RelativePoint(Component component, Point point) {
        this.component = component;
        this.point = new Point(point);
    }

    public RelativePoint(MouseEvent event) {
        this(event.getComponent(), event.getPoint());
    }

    public RelativePoint(Point screenPoint) {
        this(null, screenPoint);
    }

    public static RelativePoint getCenterOf(Component component) {
        return new RelativePoint(component, new Point(component.getWidth() / 2, component.getHeight() / 2));
    }

    public Component getComponent() {
        return component;
    }

    public Point getPoint() {
        return new Point(point);
    }

    public Point getScreenPoint() {
        Point p = new Point(point);
        if (component != null && component.isShowing()) SwingUtilities.convertPointToScreen(p, component);
        return p;
    }
}
