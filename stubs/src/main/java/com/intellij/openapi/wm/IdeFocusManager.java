// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

public class IdeFocusManager {
    private static final IdeFocusManager INSTANCE = new IdeFocusManager();

    public static IdeFocusManager getGlobalInstance() {
        return INSTANCE;
    }

    public static IdeFocusManager getInstance(Project project) {
        return INSTANCE;
    }

    /**
     * Null when no window is active; the platform keeps the last focused IDE window.
     */
    public Window getLastFocusedIdeWindow() {
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    }

    public Component getFocusOwner() {
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    }

    public void requestFocus(Component c, boolean forced) {
        if (c != null) c.requestFocus();
    }
}
