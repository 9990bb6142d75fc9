/*
 * Lists the two kinds of local registry that can be selected.
 */
package com.tordenix.intellij.model.edas;

public enum LocalRegistry {
    LIGHT_WEIGHT,
    NACOS
}
