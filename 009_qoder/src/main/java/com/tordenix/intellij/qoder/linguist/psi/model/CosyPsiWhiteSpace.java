/*
 * The constructor sets the inherited psiElementClass to the full name that the enum holds for
 * whitespace elements.
 */
package com.tordenix.intellij.qoder.linguist.psi.model;

import com.tordenix.intellij.qoder.linguist.enums.PsiElementClassEnum;

import lombok.EqualsAndHashCode;

/**
 * Spaces, tabs and line breaks between elements.
 */
@EqualsAndHashCode(callSuper = true)
public class CosyPsiWhiteSpace extends CosyPsiElementBase {
    public CosyPsiWhiteSpace() {
        this.psiElementClass = PsiElementClassEnum.PSI_WHITE_SPACE.getFullName();
    }
}
