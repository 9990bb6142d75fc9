// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution;

import javax.swing.Icon;

/** How a configuration is started (run or debug); its id names the tool window its output shows in. */
public abstract class Executor {
    public abstract String getId();

    public abstract String getToolWindowId();

    public abstract String getActionName();

    public abstract String getStartActionText();

    public Icon getIcon() {
        return null;
    }

    public String getDescription() {
        return getActionName();
    }
}
