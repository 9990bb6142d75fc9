// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

public interface PsiMethod extends PsiMember, PsiNameIdentifierOwner {
    PsiParameterList getParameterList();

    PsiType getReturnType();

    boolean isConstructor();

    default com.intellij.psi.util.MethodSignature getSignature(PsiSubstitutor substitutor) {
        PsiParameter[] parameters = getParameterList().getParameters();
        PsiType[] types = new PsiType[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            types[i] = parameters[i].getType();
        }
        return new com.intellij.psi.util.MethodSignature(getName(), types);
    }

    default PsiTypeParameterList getTypeParameterList() {
        return null;
    }

    default PsiCodeBlock getBody() {
        return null;
    }

    /** The exceptions the method declares; the stand-in's PSI keeps none. */
    default PsiReferenceList getThrowsList() {
        return () -> new PsiClassType[0];
    }
}
