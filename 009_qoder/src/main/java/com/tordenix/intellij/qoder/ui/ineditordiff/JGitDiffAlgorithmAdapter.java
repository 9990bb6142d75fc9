/*
 * Computes a line diff of two ISequence values with JGit's histogram algorithm. Each sequence is
 * flattened to text with one element per line and wrapped in RawText, then diffed with the default
 * exact, whitespace-sensitive line comparator. Each resulting Edit is copied into a SequenceDiff
 * with the same half-open line ranges. Element indices and line indices line up only while no
 * element's text contains a line break.
 */
package com.tordenix.intellij.qoder.ui.ineditordiff;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.diff.DiffAlgorithm;
import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.HistogramDiff;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.diff.RawTextComparator;

/**
 * JGit DiffAlgorithm 适配器
 * 使用 JGit 的 HistogramDiff 差异算法
 */
public class JGitDiffAlgorithmAdapter {

    /**
     * 使用 JGit 计算差异
     */
    public DiffAlgorithmResult compute(ISequence sequence1, ISequence sequence2) {
        // Two empty inputs short-circuit to the trivial result before any text is built.
        if (sequence1.length() == 0 && sequence2.length() == 0) {
            return DiffAlgorithmResult.trivial(sequence1, sequence2);
        }

        // 将 ISequence 转换为按行拼接的字符串
        String text1 = convertSequenceToString(sequence1);
        String text2 = convertSequenceToString(sequence2);

        // 使用 JGit 计算差异
        RawText rawText1 = new RawText(text1.getBytes());
        RawText rawText2 = new RawText(text2.getBytes());

        DiffAlgorithm diffAlgorithm = new HistogramDiff();
        
        EditList editList = diffAlgorithm.diff(RawTextComparator.DEFAULT, rawText1, rawText2);

        // 转换 JGit 的 Edit 到 SequenceDiff
        List<SequenceDiff> diffs = convertEditsToSequenceDiffs(editList, sequence1, sequence2);

        return new DiffAlgorithmResult(diffs, false);
    }

    private String convertSequenceToString(ISequence sequence) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sequence.length(); i++) {
            // Every element, the last included, is followed by "\n", so three elements become
            // three terminated lines and RawText counts exactly three.
            sb.append(sequence.getElement(i).toString());
            sb.append("\n");
        }
        return sb.toString();
    }

    private List<SequenceDiff> convertEditsToSequenceDiffs(
            EditList editList, 
            ISequence sequence1, 
            ISequence sequence2) {
        List<SequenceDiff> diffs = new ArrayList<>();
        
        for (Edit edit : editList) {
            OffsetRange range1 = new OffsetRange(edit.getBeginA(), edit.getEndA());
            OffsetRange range2 = new OffsetRange(edit.getBeginB(), edit.getEndB());
            diffs.add(new SequenceDiff(range1, range2));
        }

        return diffs;
    }
}
