// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

public interface PsiClass extends PsiMember, PsiNameIdentifierOwner {
    String getQualifiedName();

    PsiMethod[] getMethods();

    PsiField[] getFields();

    PsiMethod[] getConstructors();

    PsiClass[] getSupers();

    boolean isInheritor(PsiClass baseClass, boolean checkDeep);

    boolean isInterface();

    boolean isEnum();
}
