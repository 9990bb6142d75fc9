/*
 * Aligns sequence2 against a prefix of sequence1 by dynamic programming and reports the unmatched
 * stretches as SequenceDiff pairs. Even row 2k means k elements of sequence1 consumed, odd row
 * 2k+1 stands for element k, and column c means c elements of sequence2 consumed. The cheapest
 * last-column cell sets where the alignment ends, so any tail of sequence1 after it costs nothing;
 * backtracking from there groups runs of non-matching moves into PendingRange spans.
 */
package com.tordenix.intellij.cosy.ui.inlinediff

import com.tordenix.intellij.cosy.ui.ineditordiff.OffsetRange
import com.tordenix.intellij.cosy.ui.ineditordiff.SequenceDiff

class PrefixDiffingAlgorithm {

    /**
     * Empty input returns the trivial result; the timeout is checked once per cell and, on expiry,
     * yields a timed-out trivial result.
     */
    fun compute(sequence1: ISequence, sequence2: ISequence, timeout: ITimeout): DiffAlgorithmResult {
        if (sequence1.length() == 0 || sequence2.length() == 0) {
            return DiffAlgorithmResult.trivial(sequence1, sequence2);
        }
        // pathMatrix records whether the best move into each cell consumed a sequence2 element
        // (true) or only advanced the row (false).
        val costMatrix = Array2D<Double?>(2 * sequence1.length() + 1, sequence2.length() + 1)
        val pathMatrix = Array2D<Boolean?>(2 * sequence1.length() + 1, sequence2.length() + 1)

        // Row 0 charges 1 per sequence2 element placed before sequence1 starts.
        for (col in 0..sequence2.length()) {
            costMatrix.set(0, col, col.toDouble())
            pathMatrix.set(0, col, col > 0)
        }

        // This overrides row 0's first cell: row r costs (r+1)/2, so row 0 is 0.5 and row 4 is
        // 2.5.
        for (row in 0..2 * sequence1.length()) {
            costMatrix.set(row, 0, (row + 1).toDouble() / 2)
            pathMatrix.set(row, 0, false)
        }

        for (col in 1..sequence2.length()) {
            var row: Int = 1
            while (true) {
                if (row > 2 * sequence1.length()) {
                    break
                }
                if (!timeout.isValid()) {
                    return DiffAlgorithmResult.trivialTimedOut(sequence1, sequence2)
                }
                // Odd-to-even row moves are free, inserting from sequence2 costs 1, skipping a
                // sequence1 element 0.4 and a match 0; strict comparisons send ties to the row
                // move.
                if (row % 2 == 0) {
                    // even row: vertical or horizontal move
                    val verticalMove = costMatrix.get(row, col - 1)!! + 1
                    val horizontalMove = costMatrix.get(row - 1, col)!!
                    if (verticalMove < horizontalMove) {
                        costMatrix.set(row, col, verticalMove)
                        pathMatrix.set(row, col, true)
                    } else {
                        costMatrix.set(row, col, horizontalMove)
                        pathMatrix.set(row, col, false)
                    }
                } else {
                    // odd row: diagonal (only on match) or horizontal move
                    val canMatch = sequence1.getElement(Math.floorDiv(row, 2)) == sequence2.getElement(col - 1)
                    // A mismatch gets a cost no real path reaches, so the row move wins.
                    val diagonalMove = if (canMatch) { costMatrix.get(row - 1, col - 1)!! } else { Int.MAX_VALUE.toDouble() }
                    val horizontalMove = costMatrix.get(row - 1, col)!! + 0.4
                    if (diagonalMove < horizontalMove) {
                        costMatrix.set(row, col, diagonalMove)
                        pathMatrix.set(row, col, true)
                    } else {
                        costMatrix.set(row, col, horizontalMove)
                        pathMatrix.set(row, col, false)
                    }
                }
                if (row == 2 * sequence1.length()) {
                    break
                }
                row++
            }
        }
        // The first row with the smallest last-column cost wins. Example: "ab" against "a" gives
        // costs 1, 0.5, 0.5, 0.9, 0.9, so lastRow is 1 and no diff results.
        var minimumCost = Int.MAX_VALUE.toDouble()
        var lastRow = -1
        for (row in 0..2 * sequence1.length()) {
            val cost = costMatrix.get(row, sequence2.length())!!
            if (cost < minimumCost) {
                minimumCost = cost
                lastRow = row
            }
        }
        val results = ArrayList<SequenceDiff>()
        var pendingRange: PendingRange? = null
        var y: Int = sequence2.length()
        var i: Int = lastRow

        // pendingRange holds the exclusive ends of the span being collected; a match closes it,
        // emitting it only if non-empty.
        while (i >= 0 && y >= 0) {
            if (pathMatrix.get(i, y) == true) {
                if (i % 2 == 0) {
                    if (pendingRange == null) {
                        pendingRange = PendingRange(Math.floorDiv(i, 2), y)
                    }
                    y--
                } else {
                    if (pendingRange != null) {
                        if (pendingRange.x != Math.floorDiv(i, 2) + 1 || pendingRange.y != y) {
                            results.add(SequenceDiff(
                                    OffsetRange(Math.floorDiv(i, 2) + 1, pendingRange.x),
                                    OffsetRange(y, pendingRange.y)
                            ));
                        }
                        pendingRange = null
                    }
                    i--
                    y--
                }
            } else {
                // A row move opens a span ending just after the sequence1 element of row i.
                if (pendingRange == null) {
                    pendingRange = PendingRange(Math.floorDiv(i + 1, 2), y)
                }
                i--
            }
        }
        // Column 0 is never a true move, so the loop ends only with i at -1; floorDiv gives -1
        // there, making the span start at index 0.
        if (pendingRange != null &&
                (pendingRange.x != Math.floorDiv(i, 2) + 1 || pendingRange.y != y)) {
            results.add(
                    SequenceDiff(
                            OffsetRange(Math.floorDiv(i, 2) + 1, pendingRange.x),
                            OffsetRange(y, pendingRange.y)
                    )
            )
        }
        // Spans are found from the end backwards, so they are reordered before returning.
        results.sortWith() {p0, p1->
            p0.sequence1.getEndExclusive() - p1.sequence1.getStart()
        }

        return DiffAlgorithmResult(results, false)
    }


    /**
     * Exclusive sequence1 and sequence2 ends of a span still open during backtracking.
     */
    private class PendingRange(
        var x: Int, var y: Int
        ) {

    }
}
