/*
 * Main settings page, titled with the tool-window id. It shows a CompatibleConfigurablePanel when
 * CompatibilityUtil reports no support, and a TalaConfigurablePanel otherwise. isModified, apply
 * and reset are all passed straight to the chosen panel, so the panel decides what is saved.
 */
package com.alibaba.tala.codeup.ui.configuration;

import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.util.CompatibilityUtil;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

public class TalaConfigurable implements Configurable {
    private ConfigurablePanel panel;

    /**
     * The panel is chosen once, and createComponent returns this same object cast to a component.
     */
    public TalaConfigurable() {
        if (!CompatibilityUtil.isSupport()) {
            panel = new CompatibleConfigurablePanel();
        } else {
            panel = new TalaConfigurablePanel();
        }
    }

    @Nls(capitalization = Nls.Capitalization.Title)
    @Override
    public String getDisplayName() {
        return TalaDataKeys.TOOL_WINDOW_ID.getKey();
    }

    @Nullable
    @Override
    public JComponent createComponent() {
        return (JComponent) panel;
    }

    @Override
    public boolean isModified() {
        // Whatever the panel reports decides whether the settings dialog enables Apply and later
        // calls apply.
        return panel.isModified();
    }

    @Override
    public void apply() throws ConfigurationException {
        panel.apply();
    }

    @Nullable
    @Override
    public String getHelpTopic() {
        return null;
    }

    @Override
    public void reset() {
        panel.reset();
    }

    @Override
    public void disposeUIResources() {

    }
}
