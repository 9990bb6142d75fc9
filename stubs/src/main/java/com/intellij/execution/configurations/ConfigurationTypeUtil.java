// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.configurations;

import com.intellij.openapi.extensions.ExtensionPointName;

public final class ConfigurationTypeUtil {
    private static final ExtensionPointName<ConfigurationType> EP = ExtensionPointName.create("com.intellij.configurationType");

    private ConfigurationTypeUtil() {
    }

    /** The registered configuration type of that class (plugin.xml configurationType). */
    public static <T extends ConfigurationType> T findConfigurationType(Class<T> configurationTypeClass) {
        for (ConfigurationType t : EP.getExtensionList()) if (configurationTypeClass.isInstance(t)) return configurationTypeClass.cast(t);
        throw new IllegalStateException("configuration type not registered: " + configurationTypeClass.getName());
    }

    public static ConfigurationType findConfigurationType(String id) {
        for (ConfigurationType t : EP.getExtensionList()) if (t.getId().equals(id)) return t;
        return null;
    }
}
