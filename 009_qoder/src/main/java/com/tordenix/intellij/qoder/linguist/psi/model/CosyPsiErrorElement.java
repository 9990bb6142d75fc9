package com.tordenix.intellij.qoder.linguist.psi.model;

import com.tordenix.intellij.qoder.linguist.enums.PsiElementClassEnum;

import lombok.EqualsAndHashCode;

/**
 * Text the parser could not make sense of.
 */
@EqualsAndHashCode(callSuper = true)
public class CosyPsiErrorElement extends CosyPsiElementBase {
    public CosyPsiErrorElement() {
        this.psiElementClass = PsiElementClassEnum.PSI_ERROR_ELEMENT.getFullName();
    }
}
