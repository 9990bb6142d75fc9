// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.border;

import com.intellij.ui.JBColor;

import javax.swing.border.Border;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

/** Lines of given thicknesses on each side. */
public class CustomLineBorder implements Border {
    private final Color color;
    private final Insets insets;

    public CustomLineBorder(Color color, int top, int left, int bottom, int right) {
        this.color = color;
        this.insets = new Insets(top, left, bottom, right);
    }

    public CustomLineBorder(int top, int left, int bottom, int right) {
        this(null, top, left, bottom, right);
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        g.setColor(color != null ? color : JBColor.border());
        g.fillRect(x, y, width, insets.top);
        g.fillRect(x, y + height - insets.bottom, width, insets.bottom);
        g.fillRect(x, y, insets.left, height);
        g.fillRect(x + width - insets.right, y, insets.right, height);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return (Insets) insets.clone();
    }

    @Override
    public boolean isBorderOpaque() {
        return true;
    }
}
