/*
 * Immutable pair of half-open ranges, range1 in the first sequence and range2 in the second that
 * replaces it; either range may be empty.
 */
package com.tordenix.intellij.qoder.ui.ineditordiff;

/**
 * 表示两个序列之间的差异
 */
public class SequenceDiff {
    private final OffsetRange range1;
    private final OffsetRange range2;

    public SequenceDiff(OffsetRange range1, OffsetRange range2) {
        this.range1 = range1;
        this.range2 = range2;
    }

    public OffsetRange getRange1() {
        return range1;
    }

    public OffsetRange getRange2() {
        return range2;
    }
}
