/*
 * Pairs the list of sequence differences from a diff run with a flag recording whether that run
 * timed out.
 */
package com.tordenix.intellij.qoder.ui.ineditordiff;

import java.util.ArrayList;
import java.util.List;

public class DiffAlgorithmResult {
    private final List<SequenceDiff> diffs;
    private final boolean timedOut;

    public DiffAlgorithmResult(List<SequenceDiff> diffs, boolean timedOut) {
        this.diffs = diffs;
        this.timedOut = timedOut;
    }

    /**
     * Both sequences are ignored; the result is a new, empty list with timedOut false.
     */
    public static DiffAlgorithmResult trivial(ISequence seq1, ISequence seq2) {
        return new DiffAlgorithmResult(new ArrayList<>(), false);
    }

    /**
     * Same empty list as trivial, but with the timeout flag set.
     */
    public static DiffAlgorithmResult trivialTimedOut(ISequence seq1, ISequence seq2) {
        return new DiffAlgorithmResult(new ArrayList<>(), true);
    }

    /**
     * Hands back the stored list itself, not a copy.
     */
    public List<SequenceDiff> getDiffs() {
        return diffs;
    }
}
