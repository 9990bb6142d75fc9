// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

import javax.swing.JList;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

public final class ListUtil {
    private ListUtil() {
    }

    /** Selects the item under the mouse as it moves. */
    public static void installAutoSelectOnMouseMove(JList<?> list) {
        list.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                int index = list.locationToIndex(e.getPoint());
                if (index >= 0 && list.getCellBounds(index, index).contains(e.getPoint()) && list.getSelectedIndex() != index) {
                    list.setSelectedIndex(index);
                }
            }
        });
    }
}
