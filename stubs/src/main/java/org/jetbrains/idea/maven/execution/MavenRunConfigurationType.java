// Stand-in for the IDE's bundled Maven plugin (org.jetbrains.idea.maven): only the members this project calls.
package org.jetbrains.idea.maven.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;

import javax.swing.Icon;

/** The type of Maven run configurations. */
public class MavenRunConfigurationType implements ConfigurationType {
    @Override
    public String getDisplayName() {
        return "Maven";
    }

    @Override
    public String getConfigurationTypeDescription() {
        return "Maven run configuration";
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    @Override
    public String getId() {
        return "MavenRunConfiguration";
    }

    @Override
    public ConfigurationFactory[] getConfigurationFactories() {
        return new ConfigurationFactory[0];
    }
}
