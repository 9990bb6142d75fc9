/*
 * Finds the innermost fold region around a caret position. Every valid fold region whose line span
 * covers the caret's line is collected, and the one with the fewest characters is returned. Null
 * is returned when the editor has no project, no PSI file resolves, or no region matches.
 */
package com.tordenix.intellij.cosy.ui.ineditordiff.util;

import com.tordenix.intellij.cosy.util.EditorUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.FoldRegion;
import com.intellij.openapi.editor.ex.FoldingModelEx;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

public class CodeBlockFinder {
    /**
     * 查找光标当前所在的最小可折叠块并返回其在文档中的Region。
     *
     * @param editor  编辑器
     * @param offset  光标位置
     * @return 可折叠块在文档中的Region，如果没有找到则返回null
     */
    public static FoldRegion findFoldableBlock(Editor editor, int offset) {
        Project project = editor.getProject();
        if (project == null) {
            return null;
        }
        FoldingModelEx foldingModel = (FoldingModelEx) editor.getFoldingModel();
        PsiFile psiFile = EditorUtil.getPsiFile(project, editor);
        if (psiFile == null) {
            return null;
        }
        List<FoldRegion> regions = new ArrayList<>();
        // The regions are gathered inside a batch folding operation on the model, and the list is
        // read only after that call returns.
        foldingModel.runBatchFoldingOperation(() -> {
            FoldRegion[] allRegions = foldingModel.getAllFoldRegions();
            for (FoldRegion region : allRegions) {
                // Invalid regions are skipped before their offsets are read.
                if (region.isValid() && containsOffset(region, offset, editor)) {
                    regions.add(region);
                }
            }
        });

        return findSmallestRegion(regions);
    }

    /**
     * 判断给定的范围所在的行是否包含指定偏移量所在的行。
     *
     * @param offset 指定的偏移量
     * @return 如果范围包含指定的偏移量，则返回true；否则返回false
     */
    private static boolean containsOffset(FoldRegion region, int offset, Editor editor) {
        int regionStartLine = editor.getDocument().getLineNumber(region.getStartOffset());
        int regionEndLine = editor.getDocument().getLineNumber(region.getEndOffset());
        int line = editor.getDocument().getLineNumber(offset);

        return regionStartLine <= line && line <= regionEndLine;
    }

    private static FoldRegion findSmallestRegion(List<FoldRegion> regions) {
        if (regions.isEmpty()) {
            return null;
        }

        FoldRegion smallest = regions.get(0);
        int smallestLength = smallest.getEndOffset() - smallest.getStartOffset();

        for (FoldRegion region : regions) {
            int length = region.getEndOffset() - region.getStartOffset();
            // Strict less-than keeps the earliest region in list order on a tie; lengths 40, 12,
            // 12 yield the second entry.
            if (length < smallestLength) {
                smallest = region;
                smallestLength = length;
            }
        }

        return smallest;
    }

}
