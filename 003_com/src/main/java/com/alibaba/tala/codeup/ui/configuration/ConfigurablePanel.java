/*
 * Lets a Configurable forward modification checks, apply and reset to its panel.
 */
package com.alibaba.tala.codeup.ui.configuration;

import com.intellij.openapi.options.ConfigurationException;

public interface ConfigurablePanel {
    boolean isModified();

    void apply() throws ConfigurationException;

    void reset();
}
