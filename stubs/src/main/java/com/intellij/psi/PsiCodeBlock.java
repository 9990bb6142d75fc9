// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

/** A block of statements between braces. */
public interface PsiCodeBlock extends PsiElement {
}
