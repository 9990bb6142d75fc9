// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.filters;

import com.intellij.execution.ui.ConsoleView;

public abstract class TextConsoleBuilder {
    public abstract ConsoleView getConsole();

    public abstract void setViewer(boolean isViewer);
}
