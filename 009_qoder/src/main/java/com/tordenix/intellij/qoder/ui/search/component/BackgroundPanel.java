package com.tordenix.intellij.qoder.ui.search.component;

import java.awt.Color;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A panel filled with the given background colour.
 */
public class BackgroundPanel extends JPanel {
    public BackgroundPanel(Color background, LayoutManager layout) {
        super(layout);
        setOpaque(true);
        setBackground(background);
    }
}
