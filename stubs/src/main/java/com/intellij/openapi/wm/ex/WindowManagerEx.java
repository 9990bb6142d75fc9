// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.wm.WindowManager;

public abstract class WindowManagerEx extends WindowManager {
    public static WindowManagerEx getInstanceEx() {
        return (WindowManagerEx) getInstance();
    }
}
