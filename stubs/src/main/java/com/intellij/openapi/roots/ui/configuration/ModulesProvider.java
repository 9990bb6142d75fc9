// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.roots.ui.configuration;

/** Gives the modules a wizard step may look at. */
public interface ModulesProvider {
}
