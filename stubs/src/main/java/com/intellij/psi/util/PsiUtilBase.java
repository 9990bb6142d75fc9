// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

/** PSI helpers. */
public final class PsiUtilBase {
    private PsiUtilBase() {
    }

    public static PsiFile getPsiFileInEditor(Editor editor, Project project) {
        return PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    }
}
