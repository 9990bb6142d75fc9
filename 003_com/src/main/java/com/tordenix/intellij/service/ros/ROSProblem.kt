/*
 * Pairs a PSI element with a message; toString reports the element's 1-based line via ROSPsiUtils.
 */
package com.tordenix.intellij.service.ros

import com.intellij.psi.PsiElement

class ROSProblem(val element: PsiElement, val description: String) {
    override fun toString(): String {
        return "Problem(line=${ROSPsiUtils.getLineNumber(element)}, description='$description')"
    }
}
