// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.impl.source;

import com.intellij.psi.PsiMethod;

/** A method of a parsed Java class. The host parses no Java, so it makes none of these. */
public abstract class PsiMethodImpl implements PsiMethod {
}
