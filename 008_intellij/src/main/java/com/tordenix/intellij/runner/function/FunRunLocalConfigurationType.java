/*
 * Registers the local Function Compute run configuration type with the platform. It supplies the
 * display text, the icon, the persistent id and a single FunRunLocalConfigurationFactory bound to
 * this type.
 */
package com.tordenix.intellij.runner.function;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class FunRunLocalConfigurationType implements ConfigurationType {
    /**
     * Returns the instance the platform registered, found by class, rather than creating a new
     * one.
     */
    public static FunRunLocalConfigurationType getInstance() {
        return (FunRunLocalConfigurationType)ConfigurationTypeUtil
                .findConfigurationType(FunRunLocalConfigurationType.class);
    }
    @NotNull
    @Override
    public String getDisplayName() {
        return "Debug Run FC";
    }

    @Nls
    @Override
    public String getConfigurationTypeDescription() {
        return "Debug Run FC";
    }

    @Override
    public Icon getIcon() {
        // A new ImageIcon is loaded from the class-loader resource on every call.
        return new ImageIcon(
                FunRunLocalConfigurationType.class.getClassLoader().getResource(
                        "/icons/fc-logo.png"));
    }

    @NotNull
    @Override
    public String getId() {
        // The platform stores run configurations under this id, so changing it detaches
        // configurations that were saved before.
        return "FUNCTION_COMPUTE_RUN_CONFIGURATION";
    }

    @Override
    public ConfigurationFactory[] getConfigurationFactories() {
        // Each call builds a new one-element array whose factory points back to this type.
        return new ConfigurationFactory[]{new FunRunLocalConfigurationFactory(this)};
    }
}
