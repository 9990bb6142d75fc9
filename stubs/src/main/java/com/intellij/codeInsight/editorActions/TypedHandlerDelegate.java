// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

/** Told of each character typed in an editor, before the editor inserts it. */
public abstract class TypedHandlerDelegate {
    public enum Result {
        CONTINUE, STOP, DEFAULT
    }

    public Result beforeCharTyped(char c, Project project, Editor editor, PsiFile file, FileType fileType) {
        return Result.CONTINUE;
    }
}
