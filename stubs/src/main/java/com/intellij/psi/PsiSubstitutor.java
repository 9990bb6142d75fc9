// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

/** Type parameter bindings; the host binds none. */
public final class PsiSubstitutor {
    public static final PsiSubstitutor EMPTY = new PsiSubstitutor();

    private PsiSubstitutor() {
    }
}
