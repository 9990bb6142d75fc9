/*
 * Models a type element by converting the IntelliJ type it declares into a serializable
 * CosyPsiType. parse fills that type, and toString prints it together with the text, element class
 * and children.
 */
package com.tordenix.intellij.qoder.linguist.psi.model;

import com.tordenix.intellij.qoder.linguist.enums.PsiElementClassEnum;
import com.tordenix.intellij.qoder.linguist.psi.model.resolved.CosyPsiType;
import com.tordenix.intellij.qoder.linguist.util.CosyPsiUtils;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeElement;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;

@Data
@EqualsAndHashCode(callSuper = true)
public class CosyPsiTypeElement extends CosyPsiElementBase {
    CosyPsiType cosyPsiType;
    public CosyPsiTypeElement() {
        this.psiElementClass = PsiElementClassEnum.PSI_TYPE_ELEMENT.getFullName();
    }

    @Override
    public void parse(PsiElement psiElement) {
        // For any other element kind, parse does nothing, so cosyPsiType keeps its previous value,
        // which is null if it was never set.
        if (psiElement instanceof PsiTypeElement) {
            PsiTypeElement psiTypeElement = ((PsiTypeElement) psiElement);
            PsiType psiType = psiTypeElement.getType();
            if (psiType != null) {
                // Each parse call replaces any type stored by an earlier call.
                this.cosyPsiType = CosyPsiUtils.convertPsiType(psiType);
            }
        }
    }

    @Override
    public String toString() {
        ToStringBuilder b = new ToStringBuilder(this);
        b.add("text", getText());
        b.add("psiElementClass", getPsiElementClass());
        b.add("children", getChildren());
        b.add("cosyPsiType", getCosyPsiType());
        return b.toString();
    }
}
