/*
 * Settings page for work groups. When CompatibilityUtil reports no support, it shows a
 * CompatibleConfigurablePanel; otherwise it shows the project's GroupConfigurationPanel.
 */
package com.alibaba.tala.codeup.ui.configuration;

import com.alibaba.tala.codeup.util.CompatibilityUtil;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

/**
 * 分组配置
 *
 */
public class GroupConfigurable implements Configurable {
    private ConfigurablePanel panel;

    /**
     * The panel is chosen once per instance, and createComponent returns that same object cast to
     * a component.
     */
    public GroupConfigurable(Project project) {
        if (!CompatibilityUtil.isSupport()) {
            panel = new CompatibleConfigurablePanel();
        } else {
            panel = new GroupConfigurationPanel(project);
        }
    }

    @Nls
    @Override
    public String getDisplayName() {
        return "Group Setting";
    }

    @Nullable
    @Override
    public JComponent createComponent() {
        return (JComponent) panel;
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void apply() throws ConfigurationException {

    }

    @Nullable
    @Override
    public String getHelpTopic() {
        return null;
    }

    @Override
    public void reset() {

    }

    @Override
    public void disposeUIResources() {

    }

}
