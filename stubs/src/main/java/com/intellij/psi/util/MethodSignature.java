// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.util;

import com.intellij.psi.PsiType;

/** A method's name and parameter types. */
public class MethodSignature {
    private final String name;
    private final PsiType[] parameterTypes;

    public MethodSignature(String name, PsiType[] parameterTypes) {
        this.name = name;
        this.parameterTypes = parameterTypes;
    }

    public String getName() {
        return name;
    }

    public PsiType[] getParameterTypes() {
        return parameterTypes;
    }
}
