package com.tordenix.intellij.qoder.linguist.psi.model;

import com.tordenix.intellij.qoder.linguist.enums.PsiElementClassEnum;

import lombok.EqualsAndHashCode;

/**
 * A name: of a class, method, variable or field.
 */
@EqualsAndHashCode(callSuper = true)
public class CosyPsiIdentifier extends CosyPsiElementBase {
    public CosyPsiIdentifier() {
        this.psiElementClass = PsiElementClassEnum.PSI_IDENTIFIER.getFullName();
    }
}
