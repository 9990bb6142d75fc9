// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

public interface PsiJavaFile extends PsiClassOwner {
    PsiImportList getImportList();

    PsiClass[] getClasses();

    String getPackageName();
}
