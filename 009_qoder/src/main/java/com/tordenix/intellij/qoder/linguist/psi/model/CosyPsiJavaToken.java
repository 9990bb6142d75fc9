/*
 * Wraps a Java token and keeps the string form of its token type.
 */
package com.tordenix.intellij.qoder.linguist.psi.model;

import com.tordenix.intellij.qoder.linguist.enums.PsiElementClassEnum;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiJavaToken;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CosyPsiJavaToken extends CosyPsiElementBase {

    String tokenType;

    public CosyPsiJavaToken() {
        // Records the token kind in the psiElementClass field at construction.
        this.psiElementClass = PsiElementClassEnum.PSI_JAVA_TOKEN.getFullName();
    }

    @Override
    public void parse(PsiElement psiElement) {
        if (psiElement instanceof PsiJavaToken) {
            PsiJavaToken psiJavaToken = (PsiJavaToken) psiElement;
            // tokenType stays null when the element is not a PsiJavaToken; the text comes from the
            // converter, not from here.
            this.setTokenType(psiJavaToken.getTokenType().toString());
        }
    }
}
