// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

/** An icon that would cycle through frames; its frames are blank placeholders here. */
public class AnimatedIcon implements Icon {
    private final Icon frame = EmptyIcon.create(16);

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        frame.paintIcon(c, g, x, y);
    }

    @Override
    public int getIconWidth() {
        return frame.getIconWidth();
    }

    @Override
    public int getIconHeight() {
        return frame.getIconHeight();
    }

    /** The usual "working" spinner. */
    public static class Default extends AnimatedIcon {
    }
}
