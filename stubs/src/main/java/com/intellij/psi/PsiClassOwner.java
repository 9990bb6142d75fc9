// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

/** A file that holds classes, in a package. */
public interface PsiClassOwner extends PsiFile {
    PsiClass[] getClasses();

    String getPackageName();
}
