/*
 * Resolved-element record for a method call, filled by CosyPsiMethodCallExpression; resolvedType
 * switches to an unresolved marker when resolution fails.
 */
package com.tordenix.intellij.qoder.linguist.psi.model.resolved;

import com.tordenix.intellij.qoder.linguist.enums.ResolvedTypeEnum;

import lombok.Data;

@Data
public class CosyPsiMethod implements CosyResolvedBase {
    String methodName;
    CosyPsiType callReturnType;
    CosyPsiType returnType;
    CosyPsiType[] argumentList;
    String resolvedType = ResolvedTypeEnum.PSI_METHOD.name();
}
