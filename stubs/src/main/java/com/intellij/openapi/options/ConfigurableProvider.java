// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.options;

public abstract class ConfigurableProvider {
    public abstract Configurable createConfigurable();

    public boolean canCreateConfigurable() {
        return true;
    }
}
