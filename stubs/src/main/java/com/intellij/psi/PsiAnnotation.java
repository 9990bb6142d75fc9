// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

public interface PsiAnnotation extends PsiElement {
    String getQualifiedName();

    /**
     * An attribute that is left unset gives null here; the platform returns the default from the
     * annotation's declaration.
     */
    default PsiAnnotationMemberValue findAttributeValue(String attributeName) {
        for (PsiNameValuePair pair : getParameterList().getAttributes()) {
            String name = pair.getName() == null ? "value" : pair.getName();
            if (name.equals(attributeName)) {
                return pair.getValue();
            }
        }
        return null;
    }

    PsiAnnotationParameterList getParameterList();

    PsiAnnotation[] EMPTY_ARRAY = new PsiAnnotation[0];

    default PsiJavaCodeReferenceElement getNameReferenceElement() {
        return null;
    }
}
