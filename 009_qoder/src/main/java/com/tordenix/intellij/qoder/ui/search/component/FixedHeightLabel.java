/*
 * Pins a label's height while leaving its width to its icon and text.
 */
package com.tordenix.intellij.qoder.ui.search.component;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A label always as high as given, whatever its icon or text.
 */
public class FixedHeightLabel extends JLabel {
    private final int fixedHeight;

    public FixedHeightLabel(Icon icon, int fixedHeight) {
        super(icon);
        this.fixedHeight = fixedHeight;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        return new Dimension(size.width, fixedHeight);
    }

    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    @Override
    public Dimension getMaximumSize() {
        // Keeps the superclass's maximum width, so a layout may stretch the label sideways; the
        // minimum equals the preferred size, so it never shrinks below its icon-and-text width.
        return new Dimension(super.getMaximumSize().width, fixedHeight);
    }
}
