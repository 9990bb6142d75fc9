// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

import com.intellij.openapi.editor.ex.EditorEx;

public interface EditorSettingsProvider {
    void customizeSettings(EditorEx editor);
}
