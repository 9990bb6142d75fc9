/*
 * Describes the multirun run-configuration type to IntelliJ: its display name, description, rerun
 * icon and id. It supplies the single factory that builds its configurations, and that factory is
 * bound back to this type instance.
 */
package com.tordenix.intellij.runner.multirun;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.icons.AllIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class MultiRunConfigurationType implements ConfigurationType {
    public static final String DEFAULT_NAME = "Multirun Deployment";
    public static final String DISPLAY_NAME = "Cloud Toolkit Multirun";
    public static final String CONFIGURATION_ID = "ALIBABA_CLOUD_TOOLKIT_MULTI_RUN";

    private static final String DESCRIPTION = "Run multiple configurations";

    public MultiRunConfigurationType() {
    }

    @Override
    public @Nls String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public @Nls String getConfigurationTypeDescription() {
        return DESCRIPTION;
    }

    @Override
    public Icon getIcon() {
        return AllIcons.Actions.Rerun;
    }

    @Override
    @NotNull
    public String getId() {
        // The id reuses the display-name text, not CONFIGURATION_ID, so editing DISPLAY_NAME also
        // changes the id that identifies this type.
        return DISPLAY_NAME;
    }

    public ConfigurationFactory[] getConfigurationFactories() {
        // Each call builds a fresh one-element array whose factory holds this instance as its
        // type.
        return new ConfigurationFactory[]{new MultiRunConfigurationFactory(this)};
    }

}
