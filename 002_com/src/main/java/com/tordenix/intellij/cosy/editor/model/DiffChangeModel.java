/*
 * Holds a line diff between a document region and a RewriteCodeAction's content and converts
 * fragment coordinates into document lines and offsets. Side 1 of each LineFragment is the
 * original text starting at the edit range's start line. Side 2 is the action's content. Offset
 * methods shift each fragment with DiffUtil.addOffset, using the edit start line and that line's
 * document offset. Results feed rendering through the end offset, the start offsets and the
 * changed-code extraction.
 */
package com.tordenix.intellij.cosy.editor.model;

import com.tordenix.intellij.cosy.core.lsp.model.model.RewriteCodeAction;
import com.tordenix.intellij.cosy.editor.render.HighlighterDrawUtil;
import com.tordenix.intellij.cosy.util.DiffUtil;
import com.intellij.diff.fragments.DiffFragment;
import com.intellij.diff.fragments.LineFragment;
import com.intellij.diff.util.LineRange;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;

import java.util.Arrays;
import java.util.List;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

public class DiffChangeModel {

    @Getter
    List<LineFragment> diffResult;

    @Getter
    RewriteCodeAction item;

    //diffResult line from model content
    public DiffChangeModel(List<LineFragment> diffResult, RewriteCodeAction item) {
        this.diffResult = diffResult;
        this.item = item;
    }

    public boolean isOnlyDeleted() {
        // Counts as a pure deletion only when the new content is blank and there is exactly one
        // fragment.
        return StringUtils.isBlank(item.getContent()) && diffResult.size() == 1;
    }

    public String getRewriteChangeCode() {
        // A limit of -1 keeps trailing empty strings, so content ending in "\n" still has a last
        // line that side-2 end indices can reach.
        String[] content = item.getContent().split("\n", -1);
        int minDiff = Integer.MAX_VALUE;
        int maxDiff = 0;

        for (LineFragment lineFragment : diffResult) {
            minDiff = Math.min(minDiff, lineFragment.getStartLine2());
            maxDiff = Math.max(maxDiff, lineFragment.getEndLine2());
        }
        String[] changeCode = Arrays.copyOfRange(content, minDiff, maxDiff);
        return String.join("\n", changeCode);
    }

    public LineRange getOriginalChangeLineRange() {
        int minLine = Integer.MAX_VALUE;
        int maxLine = 0;
        int lineOffset = item.getEditRange().getStart().getLine();
        for (LineFragment diffFragment : diffResult) {
            minLine = Math.min(minLine, diffFragment.getStartLine1() + lineOffset);
            maxLine = Math.max(maxLine, diffFragment.getEndLine1() + lineOffset);
        }
        return new LineRange(minLine, maxLine);
    }

    public boolean containsLineBeforeChange(Document document, int line) {
        int lineOffset = document.getLineStartOffset(item.getEditRange().getStart().getLine());
        for (LineFragment diffFragment : diffResult) {
            LineFragment lineFragment = DiffUtil.addOffset(diffFragment, item.getEditRange().getStart().getLine(), lineOffset);
            // A fragment with an empty original side is a pure insertion and matches only the line
            // where it is inserted.
            if (lineFragment.getStartLine1() == lineFragment.getEndLine1() && line == lineFragment.getStartLine1()) {
                return true;
            }
            // Otherwise the original side is half-open, so its end line itself does not match.
            if (lineFragment.getStartLine1() <= line && lineFragment.getEndLine1() > line) {
                return true;
            }
        }
        return false;
    }

    // 取最后一个DiffFragments的FragmentEndOffset
    public int getEndOffsetAfterChange(Document document) {
        int lineOffset = document.getLineStartOffset(item.getEditRange().getStart().getLine());
        int endOffset = -1;
        for (LineFragment diffFragment : diffResult) {
            LineFragment lineFragment = DiffUtil.addOffset(diffFragment, item.getEditRange().getStart().getLine(), lineOffset);
            // Although named startLine, this is the document offset of the shifted side-2 start
            // line.
            int startLine = document.getLineStartOffset(lineFragment.getStartLine2());

            // With inner fragments, the largest end offset is kept; without them, each fragment
            // overwrites the value, so the last fragment decides.
            if (diffFragment.getInnerFragments() != null) {
                for (DiffFragment fragment : diffFragment.getInnerFragments()) {
                    int curEndOffset = startLine + fragment.getEndOffset2();
                    if (endOffset == -1 || curEndOffset > endOffset) {
                        endOffset = curEndOffset;
                    }
                }
            } else {
                endOffset = lineFragment.getEndOffset2();
            }
        }
        // Steps back over trailing line breaks; for example, an offset of 20 where char 19 is "\n"
        // and char 18 is "x" returns 19, and the offset is first clamped to the document length.
        if (endOffset > 0) {
            int maxOffset = Math.min(endOffset, document.getTextLength());
            for (int i = maxOffset; i > 0; i--) {
                String text = document.getText(new TextRange(i - 1, i));
                if (!text.equals("\n") && !text.equals("\r")) {
                    return i;
                }
            }
        }
        // This is -1 when there are no fragments, or the unchanged offset when every preceding
        // character is a line break.
        return endOffset;
    }

    // 取所有DiffFragments中最小起始行的首个有效字符偏移
    public int getLineStartOffsetBeforeChange(Document document) {
        int lineOffset = document.getLineStartOffset(item.getEditRange().getStart().getLine());
        int startLine = Integer.MAX_VALUE;
        for (LineFragment diffFragment : diffResult) {
            LineFragment lineFragment = DiffUtil.addOffset(diffFragment, item.getEditRange().getStart().getLine(), lineOffset);
            startLine = Math.min(startLine, lineFragment.getStartLine1());
        }
        // The minimum shifted side-1 line is turned into a line-start offset before
        // HighlighterDrawUtil adjusts it.
        int startOffset = document.getLineStartOffset(startLine);

        return HighlighterDrawUtil.getStartValidCharOffset(document, startOffset);
    }

    // 取最后一个DiffFragments的FragmentStartOffset
    public int getStartOffsetBeforeChange(Document document) {
        int lineOffset = document.getLineStartOffset(item.getEditRange().getStart().getLine());
        int startOffset = -1;
        for (LineFragment diffFragment : diffResult) {
            LineFragment lineFragment = DiffUtil.addOffset(diffFragment, item.getEditRange().getStart().getLine(), lineOffset);
            int startLine = document.getLineStartOffset(lineFragment.getStartLine1());

            if (diffFragment.getInnerFragments() != null) {
                for (DiffFragment fragment : diffFragment.getInnerFragments()) {
                    if (startOffset == -1 || fragment.getEndOffset2() > startOffset) {
                        startOffset = startLine + fragment.getStartOffset1();
                    }
                }
            } else {
                // Without inner fragments, the shifted side-1 start offset of this fragment is
                // used.
                startOffset = lineFragment.getStartOffset1();
            }
        }
        // This is -1 when diffResult is empty.
        return startOffset;
    }
}
