// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.components;

import javax.swing.JButton;
import java.awt.Cursor;
import java.awt.event.ActionListener;

/** A button drawn as a link. */
public class ActionLink extends JButton {
    public ActionLink(String text, ActionListener listener) {
        super(text);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusPainted(false);
        setOpaque(false);
        setForeground(new java.awt.Color(0x287BDE));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addActionListener(listener);
    }
}
