// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.options.ConfigurationException;

import javax.swing.JComponent;

/** A page of a new project wizard: its panel, its check, and the step that hands its values to the builder. */
public abstract class ModuleWizardStep {
    public abstract JComponent getComponent();

    public abstract void updateDataModel();

    public boolean validate() throws ConfigurationException {
        return true;
    }
}
