/*
 * Computes a line diff by dynamic programming over a grid with 2n+1 rows and m+1 columns. Odd row
 * 2k+1 stands for element k of the first sequence, even rows stand for the gaps around those
 * elements, and columns count consumed elements of the second sequence. Matching equal elements
 * costs 0, inserting a second-sequence element costs 1 and skipping a first-sequence element costs
 * 0.4. A traceback from the bottom-right cell turns each run between matches into a SequenceDiff,
 * and with ignoreEmptyLines on, blank lines compare equal and blank-only diffs are dropped.
 */
package com.tordenix.intellij.qoder.ui.ineditordiff;

import java.util.ArrayList;
import java.util.List;

/**
 * 前缀差异算法实现
 * <p>
 * 该算法的复杂度为 O(n * m)，其中 n 和 m 分别是两个序列的长度
 */
public class PrefixDiffingAlgorithm {

    /**
     * 是否忽略空白行
     */
    private boolean ignoreEmptyLines = false;

    /**
     * Both constructors assign the flag, so the no-arg form enables blank-line handling and the
     * field's false initializer never survives construction.
     */
    public PrefixDiffingAlgorithm() {
        this(true);
    }

    public PrefixDiffingAlgorithm(boolean ignoreEmptyLines) {
        this.ignoreEmptyLines = ignoreEmptyLines;
    }

    /**
     * 计算两个序列之间的差异（启用忽略空白行时过滤掉只含空白行的差异）
     *
     * @param sequence1 第一个序列
     * @param sequence2 第二个序列
     * @param timeout   超时控制
     * @return 差异结果
     */
    public DiffAlgorithmResult compute(ISequence sequence1, ISequence sequence2, ITimeout timeout) {
        // 如果两个序列都为空，返回空结果
        if (sequence1.length() == 0 && sequence2.length() == 0) {
            return DiffAlgorithmResult.trivial(sequence1, sequence2);
        }

        // 创建成本矩阵和路径矩阵
        Array2D<Double> costMatrix = new Array2D<>(2 * sequence1.length() + 1, sequence2.length() + 1);
        Array2D<Boolean> pathMatrix = new Array2D<>(2 * sequence1.length() + 1, sequence2.length() + 1);

        // 初始化第一行
        for (int j = 0; j <= sequence2.length(); j++) {
            costMatrix.set(0, j, (double) j);
            pathMatrix.set(0, j, j > 0);
        }

        // 初始化第一列
        for (int i = 0; i <= 2 * sequence1.length(); i++) {
            // Runs after the first-row loop, so cell (0,0) ends at 0.5 rather than 0; row 1 then
            // costs 1.0, row 2 costs 1.5, half a unit per row.
            costMatrix.set(i, 0, (i + 1) / 2.0);
            pathMatrix.set(i, 0, false);
        }

        // 动态规划填充矩阵
        for (int j = 1; j <= sequence2.length(); j++) {
            for (int i = 1; i <= 2 * sequence1.length(); i++) {
                // 检查超时
                if (!timeout.isValid()) {
                    // The timeout is polled for every cell, and on expiry the partial grid is
                    // discarded for the timed-out trivial result.
                    return DiffAlgorithmResult.trivialTimedOut(sequence1, sequence2);
                }

                if (i % 2 == 0) {
                    // 偶数索引：插入操作
                    double leftCost = costMatrix.get(i, j - 1);
                    double downCost = costMatrix.get(i - 1, j);
                    // Strict less-than means a tie keeps the zero-cost move down from the odd row
                    // above, so an insertion wins only when strictly cheaper.
                    if (leftCost + 1 < downCost) {
                        costMatrix.set(i, j, leftCost + 1);
                        pathMatrix.set(i, j, true);
                    } else {
                        costMatrix.set(i, j, downCost);
                        pathMatrix.set(i, j, false);
                    }
                } else {
                    // 奇数索引：替换或匹配操作
                    boolean equal = elementsEqual(
                            sequence1.getElement(Math.floorDiv(i, 2)),
                            sequence2.getElement(j - 1)
                    );

                    // A mismatch gets Integer.MAX_VALUE as its diagonal cost, which any reachable
                    // down cost beats, so unequal elements are never paired.
                    double diagonalCost = equal
                            ? costMatrix.get(i - 1, j - 1)
                            : Integer.MAX_VALUE;
                    double downCost = costMatrix.get(i - 1, j) + 0.4; // 替换惩罚

                    if (diagonalCost < downCost) {
                        costMatrix.set(i, j, diagonalCost);
                        pathMatrix.set(i, j, true);
                    } else {
                        costMatrix.set(i, j, downCost);
                        pathMatrix.set(i, j, false);
                    }
                }
            }
        }

        // 回溯构建差异列表
        int i = 2 * sequence1.length();
        int j = sequence2.length();
        List<SequenceDiff> result = new ArrayList<>();
        PendingRange pendingRange = null;

        while (i > 0 || j > 0) {
            if (i <= 0) {
                if (pendingRange == null) {
                    pendingRange = new PendingRange(0, j);
                }
                j--;
            } else if (j <= 0) {
                if (pendingRange == null) {
                    pendingRange = new PendingRange(Math.floorDiv(i, 2), 0);
                }
                i--;
            } else if (pathMatrix.get(i, j)) {
                if (i % 2 == 0) {
                    if (pendingRange == null) {
                        pendingRange = new PendingRange(Math.floorDiv(i, 2), j);
                    }
                    j--;
                } else {
                    if (pendingRange != null) {
                        // A match on row 2k+1 closes a run over first-sequence elements [k+1, x)
                        // and second-sequence elements [j, y); pending (5, 7) closed at row 5 with
                        // j = 6 emits [3,5) and [6,7). A run whose end equals that start is empty
                        // and is skipped.
                        if (pendingRange.x != Math.floorDiv(i, 2) + 1 || pendingRange.y != j) {
                            addDiffIfNotEmpty(result,
                                    new OffsetRange(Math.floorDiv(i, 2) + 1, pendingRange.x),
                                    new OffsetRange(j, pendingRange.y),
                                    sequence1, sequence2);
                        }
                        pendingRange = null;
                    }
                    i--;
                    j--;
                }
            } else {
                if (pendingRange == null) {
                    pendingRange = new PendingRange(Math.floorDiv(i, 2), j);
                }
                i--;
            }
        }

        // A run still open when the walk reaches the origin starts at element 0 of both sequences.
        if (pendingRange != null && (pendingRange.x > 0 || pendingRange.y > 0)) {
            addDiffIfNotEmpty(result,
                    new OffsetRange(0, pendingRange.x),
                    new OffsetRange(0, pendingRange.y),
                    sequence1, sequence2);
        }

        // 按起始位置排序
        result.sort((a, b) -> Integer.compare(a.getRange1().getStart(), b.getRange1().getStart()));

        return new DiffAlgorithmResult(result, false);
    }

    /**
     * 判断两个元素是否相等
     * 如果启用了忽略空白行，空行会被当成相同
     */
    private boolean elementsEqual(Object element1, Object element2) {
        if (!ignoreEmptyLines) {
            return element1.equals(element2);
        }

        // 如果两个元素都是空行，认为相等
        if (isEmptyLine(element1) && isEmptyLine(element2)) {
            return true;
        }

        // 否则正常比较
        return element1.equals(element2);
    }

    private boolean isEmptyLine(Object element) {
        if (element == null) {
            return true;
        }
        String str = element.toString().trim();
        return str.isEmpty();
    }

    private void addDiffIfNotEmpty(List<SequenceDiff> result, OffsetRange range1, OffsetRange range2,
                                   ISequence seq1, ISequence seq2) {
        if (!ignoreEmptyLines) {
            result.add(new SequenceDiff(range1, range2));
            return;
        }

        // 过滤掉两侧都只有空白行的差异
        boolean isEmpty1 = true;
        for (int i = range1.getStart(); i < range1.getEnd(); i++) {
            if (!isEmptyLine(seq1.getElement(i))) {
                isEmpty1 = false;
                break;
            }
        }

        boolean isEmpty2 = true;
        for (int i = range2.getStart(); i < range2.getEnd(); i++) {
            if (!isEmptyLine(seq2.getElement(i))) {
                isEmpty2 = false;
                break;
            }
        }

        // 如果两边都是空行就忽略
        if (!(isEmpty1 && isEmpty2)) {
            result.add(new SequenceDiff(range1, range2));
        }
    }

    /**
     * 辅助类：表示待处理的范围
     */
    private static class PendingRange {
        int x;
        int y;

        public PendingRange(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
