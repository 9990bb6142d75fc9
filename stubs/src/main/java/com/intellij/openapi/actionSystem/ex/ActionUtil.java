// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.standin.ActionManagerImpl;

import javax.swing.JComponent;
import java.awt.event.InputEvent;

public final class ActionUtil {
    private ActionUtil() {
    }

    /** Updates the action and performs it when it is enabled, in the given data context; then runs onDone. */
    public static void invokeAction(AnAction action, DataContext dataContext, String place, InputEvent inputEvent, Runnable onDone) {
        ActionManagerImpl.perform(action, dataContext, place, inputEvent);
        if (onDone != null) onDone.run();
    }

    /** The same, in the data context of the component. */
    public static void invokeAction(AnAction action, JComponent component, String place, InputEvent inputEvent, Runnable onDone) {
        invokeAction(action, DataManager.getInstance().getDataContext(component), place, inputEvent, onDone);
    }
}
