/*
 * Resolved-element record pairing a class's type with the PSI_CLASS resolved-type tag.
 */
package com.tordenix.intellij.qoder.linguist.psi.model.resolved;

import com.tordenix.intellij.qoder.linguist.enums.ResolvedTypeEnum;

import lombok.Data;

@Data
public class CosyPsiClass implements CosyResolvedBase {
    CosyPsiType psiType;
    String resolvedType = ResolvedTypeEnum.PSI_CLASS.name();
}
