/*
 * Turns word-level diff fragments into editor highlighters, merging fragments whose second-side
 * ranges touch or overlap into one highlight. Fragments are read in list order, and a pending
 * dirty range grows until a fragment starts after its end, when it is emitted with a single diff
 * type.
 */
package com.tordenix.intellij.qoder.editor.render;

import com.intellij.diff.fragments.DiffFragment;
import com.intellij.diff.util.DiffUtil;
import com.intellij.diff.util.TextDiffType;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.RangeHighlighter;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制WordDiff的渲染，合并相邻及重叠的word diff
 */
public class WordDiffMerger {
    private final Editor editor;
    private final List<DiffFragment> wordDiff2;
    private final List<RangeHighlighter> highlighters = new ArrayList<>();
    private int dirtyStart = -1;
    private int dirtyEnd = -1;
    private final List<DiffFragment> affectedFragments = new ArrayList<>();

    public WordDiffMerger(Editor editor, List<DiffFragment> wordDiff2) {
        this.editor = editor;
        this.wordDiff2 = wordDiff2;
    }

    public List<RangeHighlighter> run() {
        for (DiffFragment fragment2 : wordDiff2) {
            handleFragment(fragment2);
        }
        // The MAX_VALUE bound forces the last pending range out.
        flush(Integer.MAX_VALUE);
        return highlighters;
    }

    private void handleFragment(DiffFragment fragment) {
        // Flushing first means a fragment starting exactly at the pending end, such as [2,5) then
        // [5,8), merges into [2,8), while one starting at 10 emits [2,8) first.
        flush(fragment.getStartOffset2());   // 渲染上次累积的脏区间
        markDirtyRange(fragment.getStartOffset2(), fragment.getEndOffset2());
        this.affectedFragments.add(fragment);
    }

    private void markDirtyRange(int start, int end) {
        if (this.dirtyEnd == -1) {
            this.dirtyStart = start;
            this.dirtyEnd = end;
        } else {
            this.dirtyEnd = Math.max(this.dirtyEnd, end);
        }
    }

    private void flush(int nextLine) {
        // The merged range takes the diff type of its first fragment.
        if (this.dirtyEnd != -1 && this.dirtyEnd < nextLine) {
            // 渲染完毕后，需要重置脏区间
            TextDiffType type = affectedFragments.stream()
                    .map(DiffUtil::getDiffType)
                    .distinct()
                    .findFirst()
                    .orElse(TextDiffType.MODIFIED);

            highlighters.addAll(new InlineHighlighterBuilder(editor, this.dirtyStart, this.dirtyEnd, type)
                    .withLayerPriority(1)
                    .done());

            this.dirtyStart = -1;
            this.dirtyEnd = -1;
            this.affectedFragments.clear();
        }
    }
}
