/*
 * Shared base for the Cosy PSI wrappers, holding text, kind and children, with Lombok-generated
 * accessors, equality and constructors.
 */
package com.tordenix.intellij.qoder.linguist.psi.model;

import com.tordenix.intellij.qoder.linguist.enums.PsiElementClassEnum;
import com.intellij.psi.PsiElement;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;

@Data
@NoArgsConstructor
@AllArgsConstructor
public abstract class CosyPsiElementBase implements CosyPsiElement {

    String text;
    String psiElementClass;
    CosyPsiElement[] children;

    @Override
    public String getPsiElementClass() {
        // Ignores the psiElementClass field and always returns the PSI_DEFAULT full name, also for
        // subclasses that do not override it.
        return PsiElementClassEnum.PSI_DEFAULT.getFullName();
    }

    /**
     * No-op, so a wrapper without its own parse keeps only the text and children set by the
     * converter.
     */
    @Override
    public void parse(PsiElement psiElement) {

    }

    @Override
    public String toString() {
        ToStringBuilder b = new ToStringBuilder(this);
        b.add("text", this.getText());
        b.add("psiElementClass", this.getPsiElementClass());
        b.add("children", this.getChildren());
        return b.toString();
    }

}
