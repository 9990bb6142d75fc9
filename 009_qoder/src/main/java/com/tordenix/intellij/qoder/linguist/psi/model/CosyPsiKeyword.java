/*
 * Wraps a Java keyword element and stores the keyword's source text as keywordName, which toString
 * adds to the base fields.
 */
package com.tordenix.intellij.qoder.linguist.psi.model;

import com.tordenix.intellij.qoder.linguist.enums.PsiElementClassEnum;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiKeyword;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;

/**
 * import/public/if/else/for/static/...
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CosyPsiKeyword extends CosyPsiElementBase {

    String keywordName;

    public CosyPsiKeyword() {
        // Records the keyword kind in the psiElementClass field at construction.
        this.psiElementClass = PsiElementClassEnum.PSI_KEYWORD.getFullName();
    }

    @Override
    public void parse(PsiElement psiElement) {
        if (psiElement instanceof PsiKeyword) {
            PsiKeyword psiKeyword = (PsiKeyword) psiElement;
            // For a keyword this equals the element text, for example "static"; non-keyword
            // elements leave keywordName null.
            this.setKeywordName(psiKeyword.getText());
        }
    }

    @Override
    public String toString() {
        ToStringBuilder b = new ToStringBuilder(this);
        b.add("text", this.getText());
        b.add("psiElementClass", this.getPsiElementClass());
        b.add("children", this.getChildren());
        b.add("keywordName", this.getKeywordName());
        return b.toString();
    }
}
