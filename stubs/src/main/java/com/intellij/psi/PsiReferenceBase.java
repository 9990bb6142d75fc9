// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

/** A reference from an element, resolved by the subclass. */
public abstract class PsiReferenceBase<T extends PsiElement> implements PsiReference {
    protected final T myElement;

    public PsiReferenceBase(T element) {
        this.myElement = element;
    }

    @Override
    public T getElement() {
        return myElement;
    }
}
