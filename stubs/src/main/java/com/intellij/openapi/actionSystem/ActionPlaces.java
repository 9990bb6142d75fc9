// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.actionSystem;

public abstract class ActionPlaces {
    public static final String UNKNOWN = "unknown";
    public static final String EDITOR_POPUP = "EditorPopup";
    public static final String TOOLBAR = "Toolbar";
    public static final String MAIN_MENU = "MainMenu";
    public static final String KEYBOARD_SHORTCUT = "keyboard shortcut";
    public static final String ACTION_SEARCH = "GoToAction";
}
