// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;

public interface RunnerAndConfigurationSettings {
    RunConfiguration getConfiguration();

    ConfigurationFactory getFactory();

    default ConfigurationType getType() {
        return getFactory().getType();
    }

    default String getName() {
        return getConfiguration().getName();
    }

    default void setName(String name) {
        getConfiguration().setName(name);
    }

    boolean isTemporary();

    void setTemporary(boolean temporary);

    default String getUniqueID() {
        return getType().getId() + "." + getName();
    }
}
