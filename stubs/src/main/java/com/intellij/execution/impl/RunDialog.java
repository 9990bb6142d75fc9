// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.impl;

import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;

public final class RunDialog {
    private RunDialog() {
    }

    /** Shows the configuration's editor in a dialog; true when it was applied with OK. */
    public static boolean editConfiguration(Project project, RunnerAndConfigurationSettings configuration, String title, Executor executor) {
        return ShowSettingsUtil.getInstance().editConfigurable(project, SingleConfigurationConfigurable.editSettings(configuration, executor));
    }

    public static boolean editConfiguration(Project project, RunnerAndConfigurationSettings configuration, String title) {
        return editConfiguration(project, configuration, title, null);
    }
}
