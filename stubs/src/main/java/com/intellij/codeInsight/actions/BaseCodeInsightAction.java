// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.actions;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

/** An action of the editor: performs its handler on the editor and file in the event. */
public abstract class BaseCodeInsightAction extends AnAction {
    protected BaseCodeInsightAction() {
    }

    protected BaseCodeInsightAction(boolean lookForInjectedEditor) {
    }

    protected abstract CodeInsightActionHandler getHandler();

    protected boolean isValidForFile(Project project, Editor editor, PsiFile file) {
        return true;
    }

    /** Whether the action also works while a completion lookup is shown. */
    protected boolean isValidForLookup() {
        return false;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        Project project = e.getProject();
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        if (project == null || editor == null) {
            return;
        }
        PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
        if (file != null) {
            getHandler().invoke(project, editor, file);
        }
    }

    @Override
    public void update(AnActionEvent e) {
        Project project = e.getProject();
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        PsiFile file = project == null || editor == null ? null
                : PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
        e.getPresentation().setEnabled(file != null && isValidForFile(project, editor, file));
    }
}
