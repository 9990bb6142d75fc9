/*
 * A JPanel whose preferred height is fixed at the constructor value while its width still comes
 * from the layout; for example, new DynamicPanel(8, c) prefers the layout's width by 8 px.
 */
package com.tordenix.intellij.qoder.ui.search.component;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

public class DynamicPanel extends JPanel {
    private Color backgroundColor;
    private int height;

    public DynamicPanel(int height, Color backgroundColor) {
        this.height = height;
        this.setBackground(backgroundColor);
        this.backgroundColor = backgroundColor;
    }

    public Dimension getPreferredSize() {
        Dimension dimension = super.getPreferredSize();
        return new Dimension(dimension.width, this.height);
    }
}
