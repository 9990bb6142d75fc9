// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.plugins;

/** Told when a plugin is installed or uninstalled. */
public interface PluginStateListener {
    void install(IdeaPluginDescriptor descriptor);

    void uninstall(IdeaPluginDescriptor descriptor);
}
