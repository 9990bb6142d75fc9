// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

/** A list of type references, such as a method's throws clause. */
public interface PsiReferenceList {
    PsiClassType[] getReferencedTypes();
}
