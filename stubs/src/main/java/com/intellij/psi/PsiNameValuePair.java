// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

/** name = value of an annotation; the name is null for the value attribute written alone. */
public interface PsiNameValuePair extends PsiElement {
    String getName();

    /** The name, or "value" when it is not written. */
    default String getAttributeName() {
        return getName() == null ? "value" : getName();
    }

    PsiAnnotationMemberValue getValue();
}
