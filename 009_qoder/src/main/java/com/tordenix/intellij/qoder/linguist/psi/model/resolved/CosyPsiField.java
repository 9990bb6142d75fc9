package com.tordenix.intellij.qoder.linguist.psi.model.resolved;

import com.tordenix.intellij.qoder.linguist.enums.ResolvedTypeEnum;

import lombok.Data;

/**
 * A field of a type: its name and type.
 */
@Data
public class CosyPsiField implements CosyResolvedBase {
    String fieldName;
    CosyPsiType psiType;
    String resolvedType = ResolvedTypeEnum.PSI_FIELD.name();
}
