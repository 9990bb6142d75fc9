/*
 * Feeds comma-separated lines to the prefix diffing algorithm and prints each diff as its old
 * range then its new range, "start-end>start-end", so every case reads as one string.
 */
package com.tordenix.intellij.qoder.ui.ineditordiff;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The line diff of agent edits shown in the editor: which lines of the old text become which new ones. */
class PrefixDiffingAlgorithmTest {

    private static String diff(boolean ignoreEmptyLines, String oldText, String newText, ITimeout timeout) {
        // split with limit -1 keeps trailing empty strings, so "a,,c" gives three lines with an
        // empty middle one.
        DiffAlgorithmResult result = new PrefixDiffingAlgorithm(ignoreEmptyLines)
                .compute(new LinesSequence(oldText.split(",", -1)), new LinesSequence(newText.split(",", -1)), timeout);
        List<String> ranges = result.getDiffs().stream()
                .map(d -> d.getRange1().getStart() + "-" + d.getRange1().getEnd() + ">" + d.getRange2().getStart() + "-" + d.getRange2().getEnd())
                .collect(Collectors.toList());
        return String.join(" ", ranges);
    }

    private static String diff(String oldText, String newText) {
        // Most cases ignore blank lines and never time out.
        return diff(true, oldText, newText, InfiniteTimeout.instance);
    }

    @Test
    void changedInsertedAndDeletedLinesAreHalfOpenRangesOnBothSides() {
        assertEquals("", diff("a,b,c", "a,b,c"));
        assertEquals("1-2>1-2", diff("a,b,c", "a,X,c"));
        assertEquals("1-1>1-2", diff("a,c", "a,b,c"));
        assertEquals("1-2>1-1", diff("a,b,c", "a,c"));
        assertEquals("2-4>2-2", diff("a,b,c,d", "a,b"));
    }

    @Test
    void blankLineChangesAreDroppedOnlyWhenAsked() {
        // Removing the blank middle line of "a,,c" yields no diff when blank lines are ignored,
        // and the deletion 1-2>1-1 when they are not.
        assertEquals("", diff(true, "a,,c", "a,c", InfiniteTimeout.instance));
        assertEquals("1-2>1-1", diff(false, "a,,c", "a,c", InfiniteTimeout.instance));
    }

    @Test
    void anExpiredTimeoutGivesNoDiffs() {
        // A timeout whose check returns false counts as expired and ends the computation with no
        // diffs; the same change gives 0-1>0-1 with no deadline.
        assertEquals("", diff(true, "a", "b", () -> false));
        assertEquals("0-1>0-1", diff(true, "a", "b", InfiniteTimeout.instance));
    }
}
