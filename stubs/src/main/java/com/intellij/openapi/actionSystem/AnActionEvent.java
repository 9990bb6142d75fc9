// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

import java.awt.event.InputEvent;

public class AnActionEvent {
    private final InputEvent inputEvent;
    private final DataContext dataContext;
    private final String place;
    private final Presentation presentation;
    private final ActionManager actionManager;
    private final int modifiers;

    public AnActionEvent(InputEvent inputEvent, DataContext dataContext, String place, Presentation presentation,
                         ActionManager actionManager, int modifiers) {
        this.inputEvent = inputEvent;
        this.dataContext = dataContext;
        this.place = place;
        this.presentation = presentation;
        this.actionManager = actionManager;
        this.modifiers = modifiers;
    }

    public static AnActionEvent createFromDataContext(String place, Presentation presentation, DataContext dataContext) {
        return new AnActionEvent(null, dataContext, place, presentation == null ? new Presentation() : presentation,
                ActionManager.getInstance(), 0);
    }

    /**
     * The modifiers here come from getModifiersEx, so they are the extended *_DOWN_MASK bits. The
     * platform builds them from getModifiers, the older *_MASK bits.
     */
    public static AnActionEvent createFromInputEvent(InputEvent event, String place, Presentation presentation, DataContext dataContext) {
        return new AnActionEvent(event, dataContext, place, presentation == null ? new Presentation() : presentation,
                ActionManager.getInstance(), event == null ? 0 : event.getModifiersEx());
    }

    public static AnActionEvent createFromAnAction(AnAction action, InputEvent event, String place, DataContext dataContext) {
        return createFromInputEvent(event, place, action.getTemplatePresentation().clone(), dataContext);
    }

    public Project getProject() {
        return getData(CommonDataKeys.PROJECT);
    }

    public <T> T getData(DataKey<T> key) {
        return key.getData(dataContext);
    }

    public <T> T getRequiredData(DataKey<T> key) {
        T data = getData(key);
        if (data == null) throw new IllegalStateException("no " + key.getName() + " in the data context");
        return data;
    }

    public DataContext getDataContext() {
        return dataContext;
    }

    public String getPlace() {
        return place;
    }

    public Presentation getPresentation() {
        return presentation;
    }

    public InputEvent getInputEvent() {
        return inputEvent;
    }

    public int getModifiers() {
        return modifiers;
    }

    public ActionManager getActionManager() {
        return actionManager;
    }

    /**
     * This stub decides by whether the place name contains "Popup", so EditorPopup counts and
     * MainMenu does not. The platform reads a flag set when the event is built.
     */
    public boolean isFromContextMenu() {
        return place != null && place.contains("Popup");
    }

    /**
     * The same kind of name test: "Toolbar" matches, "GoToAction" does not.
     */
    public boolean isFromActionToolbar() {
        return place != null && place.contains("Toolbar");
    }
}
