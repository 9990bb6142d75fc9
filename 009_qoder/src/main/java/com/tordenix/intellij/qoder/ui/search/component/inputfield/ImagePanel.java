/*
 * Panel that paints one icon, with a fixed width when one is given and a height copied from the
 * linked SearchKeywordPanel's preferred height. Painting centres the icon horizontally in this
 * panel's preferred width and vertically in the parent's preferred height.
 */
package com.tordenix.intellij.qoder.ui.search.component.inputfield;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ImagePanel extends JPanel {

    private Icon icon;
    private int width;

    SearchKeywordPanel linkPanel;

    public ImagePanel(SearchKeywordPanel linkPanel, Icon icon, int width) {
        this.icon = icon;
        this.width = width;
        this.linkPanel = linkPanel;
    }

    @Override
    public Dimension getPreferredSize() {
        // 宽度取固定值（若已设置），高度与关联的 linkPanel 保持一致
        Dimension linkDimension = linkPanel.getPreferredSize();
        Dimension dim = super.getPreferredSize();
        // A negative width keeps the width from the default layout calculation.
        if (width >= 0) {
            dim.width = width;
        }
        dim.height = linkDimension.height;
        return dim;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Vertical centring uses the parent's preferred height, not this panel's. Example:
        // preferred width 30 and icon width 16 give x = 7.
        Container parent = SwingUtilities.getUnwrappedParent(this);
        Dimension parentDim = parent.getPreferredSize();
        Dimension size = this.getPreferredSize();
        int x = (int) ((size.getWidth() - icon.getIconWidth()) / 2);
        int y = (int) ((parentDim.getHeight() - icon.getIconHeight()) / 2);
        icon.paintIcon(this, g, x, y);
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Only stores the icon, so a repaint is needed for the change to show.
     */
    public void setIcon(Icon icon) {
        this.icon = icon;
    }
}
