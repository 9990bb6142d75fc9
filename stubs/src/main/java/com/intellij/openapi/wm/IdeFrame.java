// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import javax.swing.JComponent;

public interface IdeFrame {
    Project getProject();

    StatusBar getStatusBar();

    JComponent getComponent();
}
