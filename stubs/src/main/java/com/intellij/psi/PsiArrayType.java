// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

/** An array type: its component type. */
public abstract class PsiArrayType extends PsiType {
    public abstract PsiType getComponentType();
}
