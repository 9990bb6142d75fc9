// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

public abstract class PsiType {
    public abstract String getPresentableText();

    public abstract String getCanonicalText();

    public String getInternalCanonicalText() {
        return getCanonicalText();
    }

    public PsiAnnotation[] getAnnotations() {
        return new PsiAnnotation[0];
    }
}
