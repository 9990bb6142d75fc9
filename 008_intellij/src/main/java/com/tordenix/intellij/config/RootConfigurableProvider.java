/*
 * Supplies the settings page by building a new RootConfigurable on every call, so the provider
 * itself keeps no state.
 */
package com.tordenix.intellij.config;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableProvider;

import org.jetbrains.annotations.Nullable;

/**
 * Provides the UI of Tool Kit settings
 */
public class RootConfigurableProvider extends ConfigurableProvider {
    @Nullable
    @Override
    public Configurable createConfigurable() {
        return new RootConfigurable();
    }
}
