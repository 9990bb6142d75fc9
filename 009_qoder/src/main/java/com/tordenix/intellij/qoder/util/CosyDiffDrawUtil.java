/*
 * Draws diff chunks into a single editor in unified style, with removed and added lines in the
 * same document. The public entry point first adds line-level highlighters for whichever of the
 * deleted and inserted line ranges are present and non-empty. When inner fragments are given and
 * the chunk is not skipped, it then adds inline highlighters for each fragment. Fragment offsets
 * are shifted by the start offset of the matching range's first line. All highlighters go into one
 * returned list for the caller to keep or dispose.
 */
package com.tordenix.intellij.qoder.util;

import com.intellij.diff.fragments.DiffFragment;
import com.intellij.diff.util.DiffDrawUtil;
import com.intellij.diff.util.LineRange;
import com.intellij.diff.util.TextDiffType;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.RangeHighlighter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CosyDiffDrawUtil {
    public CosyDiffDrawUtil() {
    }

    @NotNull
    public static List<RangeHighlighter> createUnifiedChunkHighlighters(@NotNull Editor editor, @Nullable LineRange deleted, @Nullable LineRange inserted, @Nullable List<? extends DiffFragment> innerFragments) {
        // Convenience overload that treats the chunk as neither excluded nor skipped.
        return createUnifiedChunkHighlighters(editor, deleted, inserted, false, false, innerFragments);
    }

    @NotNull
    public static List<RangeHighlighter> createUnifiedChunkHighlighters(@NotNull Editor editor, @Nullable LineRange deleted, @Nullable LineRange inserted, boolean excluded, boolean skipped, @Nullable List<? extends DiffFragment> innerFragments) {
        // Any non-null fragment list, even an empty one, switches the line highlighters to the
        // ignored style. Fine-grained changes are then drawn inline by the loop below.
        boolean ignored = innerFragments != null;
        List<RangeHighlighter> list = new ArrayList<>();
        // When both sides are non-empty, deleted lines are added before inserted ones. A null or
        // empty range on one side falls through to the single-sided branches.
        if (inserted != null && deleted != null && !inserted.isEmpty() && !deleted.isEmpty()) {
            // The argument order maps skipped to excludedInEditor and excluded to excludedInGutter
            // in createHighlighter.
            list.addAll(createHighlighter(editor, deleted.start, deleted.end, TextDiffType.DELETED, ignored, skipped, excluded));
            list.addAll(createHighlighter(editor, inserted.start, inserted.end, TextDiffType.INSERTED, ignored, skipped, excluded));
        } else if (inserted != null && !inserted.isEmpty()) {
            list.addAll(createHighlighter(editor, inserted.start, inserted.end, TextDiffType.INSERTED, ignored, skipped, excluded));
        } else if (deleted != null && !deleted.isEmpty()) {
            list.addAll(createHighlighter(editor, deleted.start, deleted.end, TextDiffType.DELETED, ignored, skipped, excluded));
        }

        // Skipped chunks get line highlighters only, with no inline detail.
        if (innerFragments != null && !skipped) {
            // -1 marks a null range so the loop draws nothing for that side. An empty but non-null
            // range still gets a real offset.
            int deletedStartOffset = -1;
            if (deleted != null) {
                deletedStartOffset = editor.getDocument().getLineStartOffset(deleted.start);
            }

            int insertedStartOffset = -1;
            if (inserted != null) {
                insertedStartOffset = editor.getDocument().getLineStartOffset(inserted.start);
            }

            Iterator<? extends DiffFragment> it = innerFragments.iterator();

            while(it.hasNext()) {
                DiffFragment fragment = it.next();
                int start;
                int end;
                // Start offset 1 of each fragment is relative to the deleted block. For example,
                // if deleted.start's line begins at offset 200 and the fragment spans 5..9, the
                // highlight covers 200+5 to 200+9.
                if (deletedStartOffset >= 0) {
                    start = deletedStartOffset + fragment.getStartOffset1();
                    end = deletedStartOffset + fragment.getEndOffset1();
                    list.addAll(DiffDrawUtil.createInlineHighlighter(editor, start, end, TextDiffType.DELETED));
                }

                if (insertedStartOffset >= 0) {
                    // Start offset 2 of each fragment is relative to the first inserted line, the
                    // same way offset 1 is for the deleted side.
                    start = insertedStartOffset + fragment.getStartOffset2();
                    end = insertedStartOffset + fragment.getEndOffset2();
                    list.addAll(DiffDrawUtil.createInlineHighlighter(editor, start, end, TextDiffType.INSERTED));
                }
            }
        }

        return list;
    }

    @NotNull
    private static List<RangeHighlighter> createHighlighter(@NotNull Editor editor, int startLine, int endLine, @NotNull TextDiffType type, boolean ignored, boolean excludedInEditor, boolean excludedInGutter) {
        // Builds the line highlighters in a single chain, and done() returns every highlighter it
        // created.
        List<RangeHighlighter> list = (new DiffDrawUtil.LineHighlighterBuilder(editor, startLine, endLine, type)).withIgnored(ignored).withExcludedInEditor(excludedInEditor).withExcludedInGutter(excludedInGutter).done();
        return list;
    }
}
