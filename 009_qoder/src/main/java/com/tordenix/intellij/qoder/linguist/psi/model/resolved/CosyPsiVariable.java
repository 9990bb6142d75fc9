package com.tordenix.intellij.qoder.linguist.psi.model.resolved;

import com.tordenix.intellij.qoder.linguist.enums.ResolvedTypeEnum;

import lombok.Data;

/**
 * A variable a reference resolved to: its name and type.
 */
@Data
public class CosyPsiVariable implements CosyResolvedBase {
    String variableName;
    CosyPsiType psiType;
    String resolvedType = ResolvedTypeEnum.PSI_VARIABLE.name();
}
