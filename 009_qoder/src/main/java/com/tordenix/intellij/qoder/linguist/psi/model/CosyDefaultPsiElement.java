package com.tordenix.intellij.qoder.linguist.psi.model;

import com.tordenix.intellij.qoder.linguist.enums.PsiElementClassEnum;

import lombok.EqualsAndHashCode;

/**
 * Any element of a kind the other wrappers do not cover.
 */
@EqualsAndHashCode(callSuper = true)
public class CosyDefaultPsiElement extends CosyPsiElementBase {
    public CosyDefaultPsiElement() {
        this.psiElementClass = PsiElementClassEnum.PSI_DEFAULT.getFullName();
    }
}
