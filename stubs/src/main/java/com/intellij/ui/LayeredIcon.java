// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

/** Icons drawn one over another, each at its offset. */
public class LayeredIcon implements Icon {
    private final Icon[] icons;
    private final int[] xShifts;
    private final int[] yShifts;

    public LayeredIcon(int layerCount) {
        icons = new Icon[layerCount];
        xShifts = new int[layerCount];
        yShifts = new int[layerCount];
    }

    public void setIcon(Icon icon, int layer) {
        setIcon(icon, layer, 0, 0);
    }

    /** Sets a layer drawn in the given corner: SwingConstants.NORTH_EAST (2), SOUTH_EAST (4), SOUTH_WEST (6) or NORTH_WEST (8). */
    public void setIcon(Icon icon, int layer, int constraint) {
        // Only the four corners are placed here: CENTER, NORTH, EAST, SOUTH and WEST leave the
        // layer at the top left in this stub, while the platform class centres it or aligns it to
        // that side.
        icons[layer] = icon;
        int w = getIconWidth() - (icon == null ? 0 : icon.getIconWidth());
        int h = getIconHeight() - (icon == null ? 0 : icon.getIconHeight());
        xShifts[layer] = constraint == 2 || constraint == 4 ? w : 0;
        yShifts[layer] = constraint == 4 || constraint == 6 ? h : 0;
    }

    public void setIcon(Icon icon, int layer, int hShift, int vShift) {
        icons[layer] = icon;
        xShifts[layer] = hShift;
        yShifts[layer] = vShift;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        for (int i = 0; i < icons.length; i++) {
            if (icons[i] != null) icons[i].paintIcon(c, g, x + xShifts[i], y + yShifts[i]);
        }
    }

    @Override
    public int getIconWidth() {
        int w = 0;
        for (int i = 0; i < icons.length; i++) if (icons[i] != null) w = Math.max(w, icons[i].getIconWidth() + Math.max(0, xShifts[i]));
        return w;
    }

    @Override
    public int getIconHeight() {
        int h = 0;
        for (int i = 0; i < icons.length; i++) if (icons[i] != null) h = Math.max(h, icons[i].getIconHeight() + Math.max(0, yShifts[i]));
        return h;
    }
}
