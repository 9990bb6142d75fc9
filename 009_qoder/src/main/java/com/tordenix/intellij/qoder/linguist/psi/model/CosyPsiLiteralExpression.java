package com.tordenix.intellij.qoder.linguist.psi.model;

import com.tordenix.intellij.qoder.linguist.enums.PsiElementClassEnum;

import lombok.EqualsAndHashCode;

/**
 * A literal: a number, string, character, boolean or null.
 */
@EqualsAndHashCode(callSuper = true)
public class CosyPsiLiteralExpression extends CosyPsiElementBase {
    public CosyPsiLiteralExpression() {
        this.psiElementClass = PsiElementClassEnum.PSI_LITERAL_EXPRESSION.getFullName();
    }
}
