// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiLocalVariable;

public abstract class PsiLocalVariableImpl extends UserDataHolderBase implements PsiLocalVariable {
}
