package com.tordenix.intellij.qoder.linguist.psi.model;

import com.tordenix.intellij.qoder.linguist.enums.PsiElementClassEnum;

import lombok.EqualsAndHashCode;

/**
 * An expression used as a statement, such as a call followed by a semicolon.
 */
@EqualsAndHashCode(callSuper = true)
public class CosyPsiExpressionStatement extends CosyPsiElementBase {
    public CosyPsiExpressionStatement() {
        this.psiElementClass = PsiElementClassEnum.PSI_EXPRESSION_STATEMENT.getFullName();
    }
}
