/*
 * Builds the fixed end-of-results row for a search list: a transparent panel with a centered gray
 * label. The panel is created once in the constructor, and the same component is returned by every
 * getComponent call.
 */
package com.tordenix.intellij.cosy.ui.search.form;

import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.ui.JBColor;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The last cell of a search result list, telling that no more results follow.
 */
public class CosyEndCell {
    private final JPanel basePanel;

    public CosyEndCell() {
        basePanel = new JPanel(new BorderLayout());
        // Being transparent lets the list's own background show through the row.
        basePanel.setOpaque(false);
        // Eight pixels above and below, with none at the sides, keep the label apart from the last
        // result.
        basePanel.setBorder(BorderFactory.createEmptyBorder(8, 0, 8, 0));
        JLabel label = new JLabel(CosyBundle.message("search.result.end"), SwingConstants.CENTER);
        label.setForeground(JBColor.GRAY);
        basePanel.add(label, BorderLayout.CENTER);
    }

    public JComponent getComponent() {
        return basePanel;
    }
}
