/*
 * Serializable contract for resolved records exposing their resolved-type tag.
 */
package com.tordenix.intellij.qoder.linguist.psi.model.resolved;

import java.io.Serializable;

public interface CosyResolvedBase extends Serializable {
    String getResolvedType();
}
