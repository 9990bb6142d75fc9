// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import javax.swing.JFrame;
import java.awt.Window;

public abstract class WindowManager {
    public static WindowManager getInstance() {
        return ApplicationManager.getApplication().getService(WindowManager.class);
    }

    public abstract StatusBar getStatusBar(Project project);

    public abstract JFrame getFrame(Project project);

    public abstract IdeFrame getIdeFrame(Project project);

    public abstract Window suggestParentWindow(Project project);
}
