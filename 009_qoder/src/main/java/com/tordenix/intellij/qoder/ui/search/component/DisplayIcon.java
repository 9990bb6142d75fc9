package com.tordenix.intellij.qoder.ui.search.component;

import java.awt.Cursor;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * An icon shown as a small clickable button.
 */
public class DisplayIcon extends JLabel {
    public DisplayIcon(Icon icon) {
        super(icon);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
}
