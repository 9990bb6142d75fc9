// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.application.ApplicationManager;

import javax.swing.JComponent;
import java.awt.event.InputEvent;

public abstract class ActionManager {
    public static ActionManager getInstance() {
        return ApplicationManager.getApplication().getService(ActionManager.class);
    }

    public abstract AnAction getAction(String id);

    public abstract String getId(AnAction action);

    public abstract void registerAction(String actionId, AnAction action);

    public abstract void unregisterAction(String actionId);

    public abstract ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal);

    public abstract ActionPopupMenu createActionPopupMenu(String place, ActionGroup group);

    /** Updates the action in the component's data context and performs it when it is enabled. */
    public abstract void tryToExecute(AnAction action, InputEvent inputEvent, JComponent contextComponent, String place, boolean now);
}
