// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

public abstract class PsiClassType extends PsiType {
    public abstract PsiClass resolve();

    public PsiType[] getParameters() {
        return new PsiType[0];
    }

    public int getParameterCount() {
        return getParameters().length;
    }
}
