/*
 * Finds the innermost editor fold region on the same line as a given offset. findFoldableBlock
 * first checks that the editor has a project and that its document has a PSI file. It then
 * collects every valid fold region whose line span covers the offset's line, using containsOffset.
 * That list goes to findSmallestRegion, which picks the region with the fewest characters. Null
 * comes back when the project or PSI file is missing or no region matches.
 */
package com.tordenix.intellij.qoder.ui.ineditordiff.util;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.FoldRegion;
import com.intellij.openapi.editor.ex.FoldingModelEx;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

public class CodeBlockFinder {

    public static FoldRegion findFoldableBlock(Editor editor, int offset) {
        Project project = editor.getProject();
        if (project == null) {
            return null;
        }

        FoldingModelEx foldingModel = (FoldingModelEx) editor.getFoldingModel();
        Document document = editor.getDocument();
        PsiFile psiFile = PsiDocumentManager.getInstance(project).getPsiFile(document);

        if (psiFile == null) {
            return null;
        }

        // Step 1: Collect all valid fold regions whose lines include the offset
        List<FoldRegion> regions = new ArrayList<>();
        // The scan runs inside a batch folding operation on the editor's folding model, and the
        // regions are only read here, never changed.
        foldingModel.runBatchFoldingOperation(() -> {
            FoldRegion[] allRegions = foldingModel.getAllFoldRegions();
            for (FoldRegion region : allRegions) {
                if (region.isValid() && containsOffset(region, offset, editor)) {
                    regions.add(region);
                }
            }
        });

        // Step 2: Find the smallest (innermost) fold region that contains the offset
        return findSmallestRegion(regions);
    }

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
            // The strict less-than keeps the earliest-listed region when two regions have the same
            // length, so ties resolve to getAllFoldRegions order.
            if (length < smallestLength) {
                smallest = region;
                smallestLength = length;
            }
        }

        return smallest;
    }
}
