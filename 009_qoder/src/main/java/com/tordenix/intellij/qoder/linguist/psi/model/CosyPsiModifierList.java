/*
 * Models a modifier-list element as a list of modifier strings, tagged with the modifier-list
 * element class name.
 */
package com.tordenix.intellij.qoder.linguist.psi.model;

import com.tordenix.intellij.qoder.linguist.enums.PsiElementClassEnum;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;

@Data
@EqualsAndHashCode(callSuper = true)
public class CosyPsiModifierList extends CosyPsiElementBase {
    /**
     * Nothing in this class fills this list; it stays null until set through the Lombok-generated
     * setter.
     */
    List<String> modifierList;

    public CosyPsiModifierList() {
        this.psiElementClass = PsiElementClassEnum.PSI_MODIFIER_LIST.getFullName();
    }

    @Override
    public String toString() {
        ToStringBuilder b = new ToStringBuilder(this);
        b.add("text", getText());
        b.add("psiElementClass", getPsiElementClass());
        b.add("children", getChildren());
        b.add("modifierList", getModifierList());
        return b.toString();
    }
}
