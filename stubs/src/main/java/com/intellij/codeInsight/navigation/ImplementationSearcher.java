// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.navigation;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

/** Searches the implementations of an element; the stand-in host indexes none, so an element is its own implementation. */
public class ImplementationSearcher {
    public static int getFlags() {
        return 0;
    }

    /** Stops at the first implementations found. */
    public static class FirstImplementationsSearcher extends ImplementationSearcher {
        protected boolean accept(PsiElement element) {
            return true;
        }

        protected boolean canShowPopupWithOneItem(PsiElement element) {
            return true;
        }

        public PsiElement[] searchImplementations(Editor editor, PsiElement element, int offset) {
            return element != null && accept(element) ? new PsiElement[]{element} : PsiElement.EMPTY_ARRAY;
        }
    }
}
