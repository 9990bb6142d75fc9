/*
 * Base run configuration that saves and restores a deploy model, together with a
 * `RunConfigurationType` tag, alongside the IDE's own configuration data. Subclasses supply the
 * model through `getDeployModel`, and `readExternal`/`writeExternal` copy its fields in and out of
 * the configuration's XML element.
 */
package com.tordenix.intellij.runner;

import com.tordenix.intellij.model.BaseDeployModel;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.util.xmlb.XmlSerializer;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AlibabaCloudRunConfigurationBase extends RunConfigurationBase {

    /**
     * Defaults to `ECS` when the three-argument constructor is used, and only the four-argument
     * constructor changes it.
     */
    protected RunConfigurationType type = RunConfigurationType.ECS;

    protected AlibabaCloudRunConfigurationBase(@NotNull final Project project,
                                               @Nullable final ConfigurationFactory factory, final String name) {
        super(project, factory, name);
    }

    protected AlibabaCloudRunConfigurationBase(@NotNull final Project project,
                                               @Nullable final ConfigurationFactory factory, final String name,
                                               @NotNull RunConfigurationType type) {
        this(project, factory, name);
        this.type = type;
    }

    /**
     * Called on every read and write, so it must return a live model instance that the serializer
     * can fill or read.
     */
    protected abstract BaseDeployModel getDeployModel();

    @Override
    public void readExternal(@NotNull final Element element) throws InvalidDataException {
        super.readExternal(element);
        // The base class reads its own data first, then the model's fields are deserialized into
        // the existing model object from the same element.
        XmlSerializer.deserializeInto(getDeployModel(), element);
    }

    @Override
    public void writeExternal(@NotNull final Element element) throws WriteExternalException {
        super.writeExternal(element);
        XmlSerializer.serializeInto(getDeployModel(), element);
    }

    public enum RunConfigurationType {
        ECS,
        EDAS,
        EDAS_SERVERLESS,
        ACS,
        FUNCTION;
    }
}
