/*
 * Read-only, indexable sequence of string elements passed into diff computation.
 */
package com.tordenix.intellij.qoder.ui.inlinediff

interface ISequence {
    fun length(): Int
    fun getElement(index: Int): String?
}
