/*
 * The constructor fills the inherited psiElementClass with the full class name that the enum holds
 * for assignment expressions.
 */
package com.tordenix.intellij.qoder.linguist.psi.model;

import com.tordenix.intellij.qoder.linguist.enums.PsiElementClassEnum;

import lombok.EqualsAndHashCode;

/**
 * An assignment, such as a = b.
 */
@EqualsAndHashCode(callSuper = true)
public class CosyPsiAssignmentExpression extends CosyPsiElementBase {
    public CosyPsiAssignmentExpression() {
        this.psiElementClass = PsiElementClassEnum.PSI_ASSIGNMENT_EXPRESSION.getFullName();
    }
}
