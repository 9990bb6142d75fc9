package com.tordenix.intellij.qoder.ui.search.component;

import com.intellij.util.ui.JBUI;

import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * A tab of the tool window's header: its title, at the header's height, with a border below that
 * marks the selected tab.
 */
public class TabLabel extends JLabel {
    private final int height;

    public TabLabel(String text, int height) {
        super(text, SwingConstants.CENTER);
        this.height = height;
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setExternBorder(JBUI.Borders.emptyBottom(2));
    }

    /**
     * The border outside the title's padding, such as the selected tab's underline.
     */
    public void setExternBorder(Border border) {
        setBorder(BorderFactory.createCompoundBorder(border, JBUI.Borders.empty(0, 4)));
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(super.getPreferredSize().width, height);
    }

    @Override
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }
}
