// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

/** int, boolean, ... */
public abstract class PsiPrimitiveType extends PsiType {
}
