/*
 * The constructor marks a declaration statement by filling the inherited psiElementClass with the
 * enum's full name for declaration statements.
 */
package com.tordenix.intellij.qoder.linguist.psi.model;

import com.tordenix.intellij.qoder.linguist.enums.PsiElementClassEnum;

import lombok.EqualsAndHashCode;

/**
 * A declaration statement, such as int a = 1;.
 */
@EqualsAndHashCode(callSuper = true)
public class CosyPsiDeclarationStatement extends CosyPsiElementBase {
    public CosyPsiDeclarationStatement() {
        this.psiElementClass = PsiElementClassEnum.PSI_DECLARATION_STATEMENT.getFullName();
    }
}
