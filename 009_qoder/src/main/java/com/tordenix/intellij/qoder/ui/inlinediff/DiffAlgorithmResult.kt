/*
 * Holds the SequenceDiff list a diff computation produced and whether it timed out; both factories
 * give an empty list, differing only in the flag.
 */
package com.tordenix.intellij.qoder.ui.inlinediff

import com.tordenix.intellij.qoder.ui.ineditordiff.SequenceDiff

class DiffAlgorithmResult(
    val diffs: List<SequenceDiff>,
    private val timedOut: Boolean,
) {
    companion object {
        fun trivial(seq1: ISequence?, seq2: ISequence?): DiffAlgorithmResult {
            return DiffAlgorithmResult(ArrayList(), false)
        }

        fun trivialTimedOut(seq1: ISequence?, seq2: ISequence?): DiffAlgorithmResult {
            return DiffAlgorithmResult(ArrayList(), true)
        }
    }
}
