/*
 * Serves as the shared base for run configurations that deploy to one of four target kinds, with
 * each subclass supplying a deploy model. Saving and loading first let the platform base class
 * handle its own settings, then copy the deploy model's properties into or out of the same XML
 * element, so the model object holds the persisted state.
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
  public enum RunConfigurationType {
    ECS,
    EDAS,
    EDAS_SERVERLESS,
    ACS
  }

  /**
   * Stays ECS unless the four-argument constructor passes another kind.
   */
  protected RunConfigurationType type = RunConfigurationType.ECS;

  protected AlibabaCloudRunConfigurationBase(@NotNull final Project project,
                                             @Nullable final ConfigurationFactory factory, final String name) {
    super(project, factory, name);
  }

  protected AlibabaCloudRunConfigurationBase(@NotNull final Project project,
                                             @Nullable final ConfigurationFactory factory, final String name, @NotNull RunConfigurationType type) {
    this(project, factory, name);
    this.type = type;
  }

  /**
   * Must return the live model instance, because loading fills it in place rather than replacing
   * it.
   */
  protected abstract BaseDeployModel getDeployModel();

  @Override
  public void readExternal(@NotNull final Element element) throws InvalidDataException {
    super.readExternal(element);

    XmlSerializer.deserializeInto(getDeployModel(), element);
  }

  @Override
  public void writeExternal(@NotNull final Element element) throws WriteExternalException {
    super.writeExternal(element);
    XmlSerializer.serializeInto(getDeployModel(), element);
  }

}
