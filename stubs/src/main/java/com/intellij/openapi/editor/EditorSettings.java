// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;

/** An editor's display settings. */
public interface EditorSettings {
    int getTabSize(Project project);

    boolean isUseTabCharacter(Project project);

    int getLineCursorWidth();

    void setLineCursorWidth(int width);
}
