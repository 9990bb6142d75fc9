/*
 * The constructor sets the inherited psiElementClass to the full name that the enum gives for new
 * expressions.
 */
package com.tordenix.intellij.qoder.linguist.psi.model;

import com.tordenix.intellij.qoder.linguist.enums.PsiElementClassEnum;

import lombok.EqualsAndHashCode;

/**
 * A new expression creating an object or array.
 */
@EqualsAndHashCode(callSuper = true)
public class CosyPsiNewExpression extends CosyPsiElementBase {
    public CosyPsiNewExpression() {
        this.psiElementClass = PsiElementClassEnum.PSI_NEW_EXPRESSION.getFullName();
    }
}
