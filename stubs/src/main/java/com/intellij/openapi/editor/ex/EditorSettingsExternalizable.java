// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.ex;

/** The editor options of the settings; this host keeps their defaults. */
public class EditorSettingsExternalizable {
    private static final EditorSettingsExternalizable INSTANCE = new EditorSettingsExternalizable();

    public static EditorSettingsExternalizable getInstance() {
        return INSTANCE;
    }

    public boolean isSmartHome() {
        return true;
    }
}
