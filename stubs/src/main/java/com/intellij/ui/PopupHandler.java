// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;

import javax.swing.JComponent;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Shows a popup on the platform's popup trigger (a right click) and consumes the event. */
public abstract class PopupHandler extends MouseAdapter {
    public abstract void invokePopup(Component comp, int x, int y);

    @Override
    public void mouseClicked(MouseEvent e) {
        handle(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        handle(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        handle(e);
    }

    private void handle(MouseEvent e) {
        if (e.isConsumed() || !e.isPopupTrigger()) return;
        invokePopup(e.getComponent(), e.getX(), e.getY());
        e.consume();
    }

    /** Shows the group as a popup menu on the component's popup trigger. */
    public static PopupHandler installPopupHandler(JComponent component, ActionGroup group, String place, ActionManager actionManager) {
        PopupHandler handler = new PopupHandler() {
            @Override
            public void invokePopup(Component comp, int x, int y) {
                ActionPopupMenu menu = actionManager.createActionPopupMenu(place, group);
                menu.setTargetComponent(component);
                menu.getComponent().show(comp, x, y);
            }
        };
        component.addMouseListener(handler);
        return handler;
    }
}
