// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.plugins;

public final class PluginManager extends PluginManagerCore {
    private PluginManager() {
    }
}
