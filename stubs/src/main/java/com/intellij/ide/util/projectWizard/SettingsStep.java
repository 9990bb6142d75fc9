// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.util.projectWizard;

/** The wizard's last page, where a builder adjusts the module's name and location. */
public interface SettingsStep {
    ModuleNameLocationSettings getModuleNameLocationSettings();
}
