// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.util.projectWizard;

/** The name and content root fields of a new module. */
public interface ModuleNameLocationSettings {
    void setModuleName(String name);

    String getModuleContentRoot();

    void setModuleContentRoot(String path);
}
