// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

/** Run by the host once a project is open (postStartupActivity / backgroundPostStartupActivity / startupActivity). */
public interface StartupActivity {
    void runActivity(Project project);

    interface DumbAware extends StartupActivity, com.intellij.openapi.project.DumbAware {
    }

    interface Background extends StartupActivity, com.intellij.openapi.project.DumbAware {
    }
}
