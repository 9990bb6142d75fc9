// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class PsiUtilCore {
    private PsiUtilCore() {
    }

    /** The element at the offset, or the file itself where no finer element stands there. */
    public static PsiElement getElementAtOffset(PsiFile file, int offset) {
        PsiElement element = file.findElementAt(offset);
        return element == null ? file : element;
    }
}
