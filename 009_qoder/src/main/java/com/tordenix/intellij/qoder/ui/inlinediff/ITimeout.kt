/*
 * Reports through isValid whether a time limit still allows work.
 */
package com.tordenix.intellij.qoder.ui.inlinediff

interface ITimeout {
    fun isValid(): Boolean
}
