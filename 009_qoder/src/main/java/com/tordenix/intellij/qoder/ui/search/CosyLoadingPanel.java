package com.tordenix.intellij.qoder.ui.search;

import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.intellij.ui.AnimatedIcon;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Shown in place of search results while they load: a spinning icon and the loading text.
 */
public class CosyLoadingPanel {
    private final JPanel panel = new JPanel(new BorderLayout());

    private final JLabel label = new JLabel(I18NConstant.LOADING_TIPS, new AnimatedIcon.Default(), SwingConstants.CENTER);

    public CosyLoadingPanel() {
        panel.setOpaque(false);
        panel.add(label, BorderLayout.CENTER);
    }

    public JComponent getComponent() {
        return panel;
    }

    /**
     * Reads the loading text again, after the display language changed.
     */
    public void updateUiTexts() {
        label.setText(I18NConstant.LOADING_TIPS);
    }
}
