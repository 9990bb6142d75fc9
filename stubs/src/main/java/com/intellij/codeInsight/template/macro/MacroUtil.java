// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.template.macro;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiVariable;

import java.util.ArrayList;
import java.util.List;

/** Helpers of live-template macros. */
public class MacroUtil {
    /** The variables declared before place in the blocks around it whose names start with prefix. */
    public static PsiVariable[] getVariablesVisibleAt(PsiElement place, String prefix) {
        List<PsiVariable> result = new ArrayList<>();
        if (place == null) return new PsiVariable[0];
        int offset = place.getTextOffset();
        for (PsiElement scope = place; scope != null; scope = scope.getParent()) {
            for (PsiElement child : scope.getChildren()) {
                if (child instanceof PsiVariable && child.getTextOffset() <= offset) {
                    String name = ((PsiVariable) child).getName();
                    if (name != null && (prefix == null || name.startsWith(prefix))) result.add((PsiVariable) child);
                }
            }
        }
        return result.toArray(new PsiVariable[0]);
    }
}
