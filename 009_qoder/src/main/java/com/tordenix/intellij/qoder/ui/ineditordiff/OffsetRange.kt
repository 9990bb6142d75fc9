package com.tordenix.intellij.qoder.ui.ineditordiff

/**
 * A half-open range [start, endExclusive) of a sequence's elements, e.g. lines.
 */
data class OffsetRange(val start: Int, val endExclusive: Int) {
    val end: Int
        get() = endExclusive

    val isEmpty: Boolean
        get() = start == endExclusive
}
