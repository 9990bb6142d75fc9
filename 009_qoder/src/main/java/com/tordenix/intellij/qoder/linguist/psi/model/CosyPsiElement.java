/*
 * Serializable, PSI-independent mirror of a PSI node: its text, wrapper kind and child wrappers,
 * with type-specific data filled by parse.
 */
package com.tordenix.intellij.qoder.linguist.psi.model;

import com.intellij.psi.PsiElement;

import java.io.Serializable;

import lombok.NonNull;

/**
 * 和com.intellij.psi.PsiElement层级对应，用Cosy包装后的PsiElement
 *
 */
public interface CosyPsiElement extends Serializable {
    String getText();

    @NonNull
    CosyPsiElement[] getChildren();

    String getPsiElementClass();

    void setText(String text);

    void setChildren(CosyPsiElement[] children);

    void parse(PsiElement psiElement);
}
