// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.components.labels;

import javax.swing.Icon;
import javax.swing.JLabel;
import java.awt.Color;
import java.awt.Cursor;

/** A label drawn as a link. */
public class LinkLabel<T> extends JLabel {
    public LinkLabel() {
        this("", null);
    }

    public LinkLabel(String text, Icon icon) {
        super(text, icon, LEFT);
        setForeground(new Color(0x287BDE));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
}
