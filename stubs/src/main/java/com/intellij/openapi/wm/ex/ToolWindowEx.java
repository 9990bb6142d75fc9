// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.wm.ToolWindow;

public interface ToolWindowEx extends ToolWindow {
    void setAdditionalGearActions(ActionGroup group);

    void stretchWidth(int value);

    default void setTitleActions(AnAction... actions) {
        setTitleActions(java.util.Arrays.asList(actions));
    }
}
