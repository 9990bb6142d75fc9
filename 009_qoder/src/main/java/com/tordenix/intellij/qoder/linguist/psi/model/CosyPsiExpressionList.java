package com.tordenix.intellij.qoder.linguist.psi.model;

import com.tordenix.intellij.qoder.linguist.enums.PsiElementClassEnum;

import lombok.EqualsAndHashCode;

/**
 * The argument list of a call, in its parentheses.
 */
@EqualsAndHashCode(callSuper = true)
public class CosyPsiExpressionList extends CosyPsiElementBase {
    public CosyPsiExpressionList() {
        this.psiElementClass = PsiElementClassEnum.PSI_EXPRESSION_LIST.getFullName();
    }
}
