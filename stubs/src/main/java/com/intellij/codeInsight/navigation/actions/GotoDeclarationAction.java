// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.navigation.actions;

import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

/** Go to declaration: what the reference at an offset resolves to. */
public class GotoDeclarationAction {
    public static PsiElement[] findAllTargetElements(Project project, Editor editor, int offset) {
        PsiReference reference = TargetElementUtil.findReference(editor, offset);
        PsiElement target = reference == null ? null : reference.resolve();
        return target == null ? PsiElement.EMPTY_ARRAY : new PsiElement[]{target};
    }

    /** The declaration at offset itself, when the caret stands on one. */
    public static PsiElement findElementToShowUsagesOf(Editor editor, int offset) {
        return TargetElementUtil.findReference(editor, offset) != null ? null
                : TargetElementUtil.getInstance().findTargetElement(editor, 0, offset);
    }
}
