package com.tordenix.intellij.qoder.linguist.psi.model;

import com.tordenix.intellij.qoder.linguist.enums.PsiElementClassEnum;

import lombok.EqualsAndHashCode;

/**
 * The type arguments of a reference, in angle brackets.
 */
@EqualsAndHashCode(callSuper = true)
public class CosyPsiReferenceParameterList extends CosyPsiElementBase {
    public CosyPsiReferenceParameterList() {
        this.psiElementClass = PsiElementClassEnum.PSI_REFERENCE_PARAMETER_LIST.getFullName();
    }
}
