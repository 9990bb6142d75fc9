// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnActionEvent;

public interface AnActionButtonUpdater {
    boolean isEnabled(AnActionEvent e);
}
