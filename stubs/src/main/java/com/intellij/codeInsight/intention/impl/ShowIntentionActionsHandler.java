// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.intention.impl;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

/** Runs an intention the user (or the program) picked, when it is available at the caret. */
public class ShowIntentionActionsHandler {
    public static boolean chooseActionAndInvoke(PsiFile file, Editor editor, IntentionAction action, String text) {
        if (!action.isAvailable(file.getProject(), editor, file)) {
            return false;
        }
        action.invoke(file.getProject(), editor, file);
        return true;
    }
}
