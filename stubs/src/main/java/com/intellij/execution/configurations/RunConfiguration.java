// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.configurations;

import com.intellij.execution.BeforeRunTask;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import org.jdom.Element;

import java.util.List;

public interface RunConfiguration extends RunProfile, Cloneable {
    ConfigurationFactory getFactory();

    void setName(String name);

    SettingsEditor<? extends RunConfiguration> getConfigurationEditor();

    Project getProject();

    default ConfigurationType getType() {
        return getFactory().getType();
    }

    default void checkConfiguration() throws RuntimeConfigurationException {
    }

    default void readExternal(Element element) throws InvalidDataException {
    }

    default void writeExternal(Element element) throws WriteExternalException {
    }

    RunConfiguration clone();

    default List<BeforeRunTask<?>> getBeforeRunTasks() {
        return List.of();
    }

    default void setBeforeRunTasks(List<BeforeRunTask<?>> value) {
    }
}
