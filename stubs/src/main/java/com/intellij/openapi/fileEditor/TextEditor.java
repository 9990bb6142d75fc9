// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.pom.Navigatable;

public interface TextEditor extends FileEditor {
    Editor getEditor();

    boolean canNavigateTo(Navigatable navigatable);

    void navigateTo(Navigatable navigatable);
}
