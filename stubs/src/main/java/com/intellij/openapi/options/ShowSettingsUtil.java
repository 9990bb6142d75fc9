// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.options;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import java.awt.Component;

public abstract class ShowSettingsUtil {
    public static ShowSettingsUtil getInstance() {
        return ApplicationManager.getApplication().getService(ShowSettingsUtil.class);
    }

    /** Opens the settings dialog on the registered page of that class. */
    public abstract <T extends Configurable> void showSettingsDialog(Project project, Class<T> configurableClass);

    /** Opens the settings dialog on the registered page with that id or display name. */
    public abstract void showSettingsDialog(Project project, String nameToSelect);

    /** Shows one page in a dialog of its own; true when it was applied with OK. */
    public abstract boolean editConfigurable(Project project, Configurable configurable);

    public abstract boolean editConfigurable(Component parent, Configurable configurable);

    public abstract boolean editConfigurable(Project project, Configurable configurable, Runnable advancedInitialization);
}
