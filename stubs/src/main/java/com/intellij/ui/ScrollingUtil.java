// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

/** Moves a list's selection by one, by a page, or to the ends, keeping it in view. */
public final class ScrollingUtil {
    private ScrollingUtil() {
    }

    private static void select(JList<?> list, int index) {
        int size = list.getModel().getSize();
        if (size == 0) return;
        index = Math.max(0, Math.min(index, size - 1));
        list.setSelectedIndex(index);
        list.ensureIndexIsVisible(index);
    }

    public static void moveUp(JList<?> list, int modifiers) {
        int size = list.getModel().getSize();
        int i = list.getSelectedIndex();
        select(list, i <= 0 ? size - 1 : i - 1);
    }

    public static void moveDown(JList<?> list, int modifiers) {
        int size = list.getModel().getSize();
        int i = list.getSelectedIndex();
        select(list, i < 0 || i >= size - 1 ? 0 : i + 1);
    }

    public static void movePageUp(JList<?> list) {
        select(list, list.getSelectedIndex() - Math.max(1, list.getVisibleRowCount()));
    }

    public static void movePageDown(JList<?> list) {
        select(list, list.getSelectedIndex() + Math.max(1, list.getVisibleRowCount()));
    }

    /**
     * moveDirection is ignored in this stub, which only scrolls the one cell into view, while the
     * platform method uses the direction to bring neighbouring rows into view as well.
     */
    public static void ensureIndexIsVisible(JList<?> list, int index, int moveDirection) {
        if (index < 0 || index >= list.getModel().getSize()) return;
        Rectangle cell = list.getCellBounds(index, index);
        if (cell != null) list.scrollRectToVisible(cell);
    }

    /** Binds up, down, page up, page down, home and end to the list's selection. */
    public static void installActions(JList<?> list) {
        bind(list, "UP", () -> moveUp(list, 0));
        bind(list, "DOWN", () -> moveDown(list, 0));
        bind(list, "PAGE_UP", () -> movePageUp(list));
        bind(list, "PAGE_DOWN", () -> movePageDown(list));
        bind(list, "HOME", () -> select(list, 0));
        bind(list, "END", () -> select(list, list.getModel().getSize() - 1));
    }

    private static void bind(JComponent c, String key, Runnable r) {
        String name = "ScrollingUtil." + key;
        c.getInputMap().put(KeyStroke.getKeyStroke(key), name);
        c.getActionMap().put(name, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                r.run();
            }
        });
    }
}
