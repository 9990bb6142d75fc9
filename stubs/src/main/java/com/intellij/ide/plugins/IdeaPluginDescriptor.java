// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.nio.file.Path;

public interface IdeaPluginDescriptor {
    PluginId getPluginId();

    String getName();

    String getVersion();

    boolean isEnabled();

    ClassLoader getPluginClassLoader();

    Path getPluginPath();

    default java.io.File getPath() {
        return getPluginPath() == null ? null : getPluginPath().toFile();
    }
}
