// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.impl.source;

import com.intellij.psi.PsiClassType;

public abstract class PsiClassReferenceType extends PsiClassType {
}
