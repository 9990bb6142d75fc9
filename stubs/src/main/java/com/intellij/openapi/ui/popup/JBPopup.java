// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.InputEvent;

public interface JBPopup extends Disposable {
    void show(Component owner);

    default void show(com.intellij.ui.awt.RelativePoint point) {
        showInScreenCoordinates(point.getComponent(), point.getScreenPoint());
    }

    void showUnderneathOf(Component component);

    void showInCenterOf(Component component);

    void showInScreenCoordinates(Component owner, Point point);

    void showInFocusCenter();

    void cancel();

    void closeOk(InputEvent e);

    boolean canShow();

    boolean isVisible();

    boolean isDisposed();

    JComponent getContent();

    Dimension getSize();

    void setSize(Dimension size);

    void setLocation(Point screenPoint);

    /** Where the shown popup's top left corner is on the screen; null while it is not shown. */
    default Point getLocationOnScreen() {
        JComponent content = getContent();
        return content != null && content.isShowing() ? content.getLocationOnScreen() : null;
    }

    void addListener(JBPopupListener listener);

    void setAdText(String text);
}
