/*
 * Serializable type description with its name, full path, methods and fields.
 */
package com.tordenix.intellij.qoder.linguist.psi.model.resolved;

import java.io.Serializable;

import lombok.Data;

@Data
public class CosyPsiType implements Serializable {
    String typeName;
    String typeFullPath;
    CosyPsiMethod[] methods;
    CosyPsiField[] fields;
}
