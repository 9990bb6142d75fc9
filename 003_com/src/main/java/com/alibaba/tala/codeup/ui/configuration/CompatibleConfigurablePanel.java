package com.alibaba.tala.codeup.ui.configuration;

import com.alibaba.tala.codeup.core.TalaResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Settings panel for IDE versions the plugin does not support: it only says so and has nothing to
 * apply.
 */
public class CompatibleConfigurablePanel extends JPanel implements ConfigurablePanel {

    public CompatibleConfigurablePanel() {
        super(new BorderLayout());
        add(new JLabel(TalaResourceBundle.getString("UI.CompatibleConfigurablePanel.NotSupported")), BorderLayout.NORTH);
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void apply() {
    }

    @Override
    public void reset() {
    }
}
