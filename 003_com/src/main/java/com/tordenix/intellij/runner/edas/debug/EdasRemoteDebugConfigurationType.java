/*
 * Tells the platform how to list the EDAS remote debug type (name, description, icon, id) and
 * gives it a single factory that turns a project into an EdasRemoteDebugRunConfiguration template.
 */
package com.tordenix.intellij.runner.edas.debug;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.NotNull;

/** The run configuration type of EDAS remote debug, with its one factory. */
public class EdasRemoteDebugConfigurationType implements ConfigurationType {
    @Override
    public String getDisplayName() {
        return "EDAS Remote Debug";
    }

    @Override
    public String getConfigurationTypeDescription() {
        return "Debug an EDAS application through a proxy";
    }

    @Override
    public Icon getIcon() {
        // A new ImageIcon is loaded from the plugin's classpath on every call.
        return new ImageIcon(EdasRemoteDebugConfigurationType.class.getClassLoader().getResource("icons/deploy.png"));
    }

    @NotNull
    @Override
    public String getId() {
        // The platform stores saved configurations under this id, so changing it would detach the
        // existing ones from this type.
        return "EDAS_REMOTE_DEBUG_CONFIGURATION";
    }

    @Override
    public ConfigurationFactory[] getConfigurationFactories() {
        return new ConfigurationFactory[]{new ConfigurationFactory(this) {
            @NotNull
            @Override
            public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
                // The template is named after the type, and configurations the user creates are
                // copied from it.
                return new EdasRemoteDebugRunConfiguration(project, this, "EDAS Remote Debug");
            }

            @Override
            public String getName() {
                return "EDAS Remote Debug";
            }
        }};
    }
}
