package com.tordenix.intellij.qoder.linguist.psi.model;

import com.tordenix.intellij.qoder.linguist.enums.PsiElementClassEnum;

import lombok.EqualsAndHashCode;

/**
 * A local variable with its type and name.
 */
@EqualsAndHashCode(callSuper = true)
public class CosyPsiLocalVariable extends CosyPsiElementBase {
    public CosyPsiLocalVariable() {
        this.psiElementClass = PsiElementClassEnum.PSI_LOCAL_VARIABLE.getFullName();
    }
}
