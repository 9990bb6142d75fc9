/*
 * Diffs sequence2 against a prefix of sequence1 by dynamic programming. compute fills a cost
 * matrix and a matching flag matrix column by column, checking the timeout at every cell. It then
 * takes the cheapest row of the last column and follows the flags back to the top, turning each
 * unmatched stretch into a SequenceDiff. NewRange holds the open stretch's end during that walk.
 */
package com.tordenix.intellij.qoder.ui.inlinediff

import com.tordenix.intellij.qoder.ui.ineditordiff.OffsetRange
import com.tordenix.intellij.qoder.ui.ineditordiff.SequenceDiff

/**
 * 基于动态规划的前缀差异算法
 *
 * 代价矩阵共 2n+1 行：奇数行对应 sequence1 的元素匹配，偶数行为中间状态，用于插入 sequence2 的元素。
 */
class PrefixDiffingAlgorithm {
    fun compute(sequence1: ISequence, sequence2: ISequence, timeout: ITimeout): DiffAlgorithmResult {
        if (sequence1.length() == 0 || sequence2.length() == 0) {
            return DiffAlgorithmResult.trivial(sequence1, sequence2)
        }

        val minSteps = Array2D<Double>(2 * sequence1.length() + 1, sequence2.length() + 1)
        val shouldAddToDiff = Array2D<Boolean>(2 * sequence1.length() + 1, sequence2.length() + 1)

        for (j in 0..sequence2.length()) {
            minSteps[0, j] = j.toDouble()
            shouldAddToDiff[0, j] = j > 0
        }
        for (i in 0..2 * sequence1.length()) {
            // Row i costs (i+1)/2 here, e.g. row 2 gets 1.5; this also overwrites cell [0,0] to
            // 0.5 with flag false, so the walk leaves row 0 upward there.
            minSteps[i, 0] = (i + 1).toDouble() / 2
            shouldAddToDiff[i, 0] = false
        }

        for (j in 1..sequence2.length()) {
            for (i in 1..2 * sequence1.length()) {
                if (!timeout.isValid()) {
                    return DiffAlgorithmResult.trivialTimedOut(sequence1, sequence2)
                }
                // Even rows either insert sequence2 element j-1 at cost 1 from the left or inherit
                // the row above for free; ties go to the row above.
                if (i % 2 == 0) {
                    var horizontalAddCost = minSteps[i, j - 1]!!
                    horizontalAddCost += 1
                    val verticalRemoveCost = minSteps[i - 1, j]!!
                    if (horizontalAddCost < verticalRemoveCost) {
                        minSteps[i, j] = horizontalAddCost
                        shouldAddToDiff[i, j] = true
                    } else {
                        minSteps[i, j] = verticalRemoveCost
                        shouldAddToDiff[i, j] = false
                    }
                } else {
                    val matches = sequence1.getElement(Math.floorDiv(i, 2)) == sequence2.getElement(j - 1)
                    // A mismatch costs Integer.MAX_VALUE, so the diagonal wins only on equal
                    // elements and only when strictly cheaper than skipping.
                    val diagonalCost = if (matches) minSteps[i - 1, j - 1]!! else Integer.MAX_VALUE.toDouble()
                    var skipCost = minSteps[i - 1, j]!!
                    // skipping an element of sequence1 costs less than a full step
                    skipCost += 0.4
                    if (diagonalCost < skipCost) {
                        minSteps[i, j] = diagonalCost
                        shouldAddToDiff[i, j] = true
                    } else {
                        minSteps[i, j] = skipCost
                        shouldAddToDiff[i, j] = false
                    }
                }
            }
        }

        // 找到最小的步数
        var minSteps0 = Int.MAX_VALUE.toDouble()
        var bestRow = -1
        for (i in 0..2 * sequence1.length()) {
            val candidate = minSteps[i, sequence2.length()]!!
            // Strict < keeps the lowest row on ties: for sequence1 [a,b] and sequence2 [a], rows 1
            // and 2 both cost 0.5, row 1 wins, and b, never walked, gets no diff entry.
            if (candidate < minSteps0) {
                minSteps0 = candidate
                bestRow = i
            }
        }

        val result = ArrayList<SequenceDiff>()

        var newRange: NewRange? = null

        var i = bestRow
        var j = sequence2.length()
        while (i >= 0 && j >= 0) {
            if (shouldAddToDiff[i, j] == true) {
                if (i % 2 == 0) {
                    // NewRange keeps exclusive ends, floorDiv(i,2) in sequence1 and j in
                    // sequence2, set at the first unmatched step and kept until a match closes it.
                    if (newRange == null) {
                        newRange = NewRange(Math.floorDiv(i, 2), j)
                    }
                    j--
                } else {
                    if (newRange != null) {
                        // The stretch starts just after the matched element; equal starts and ends
                        // in both sequences mean an empty stretch, so nothing is added.
                        if (newRange.x != Math.floorDiv(i, 2) + 1 || newRange.y != j) {
                            result.add(
                                SequenceDiff(
                                    OffsetRange(
                                        start = Math.floorDiv(i, 2) + 1,
                                        endExclusive = newRange.x
                                    ),
                                    OffsetRange(
                                        start = j,
                                        endExclusive = newRange.y
                                    )
                                )
                            )
                        }
                        newRange = null
                    }
                    i--
                    j--
                }
            } else {
                if (newRange == null) {
                    // The skipped element floorDiv(i,2) belongs to the stretch, so the end rounds
                    // up: i=3 gives end 2.
                    newRange = NewRange(Math.floorDiv(i + 1, 2), j)
                }
                i--
            }
        }
        if (newRange != null) {
            // The walk ends with i at -1, and floorDiv(-1,2) is -1 where integer division gives 0,
            // so the last stretch starts at index 0.
            if (newRange.x != Math.floorDiv(i, 2) + 1 || newRange.y != j) {
                result.add(
                    SequenceDiff(
                        OffsetRange(start = Math.floorDiv(i, 2) + 1, endExclusive = newRange.x),
                        OffsetRange(start = j, endExclusive = newRange.y)
                    )
                )
            }
        }

        // Stretches are found from the end backwards, so sorting restores forward order.
        result.sortBy { it.range1.start }
        return DiffAlgorithmResult(result, false)
    }

    private class NewRange(var x: Int, var y: Int)
}
