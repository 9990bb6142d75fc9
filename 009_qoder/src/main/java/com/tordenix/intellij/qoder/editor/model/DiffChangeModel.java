/*
 * Pairs a rewrite action with its line diff. Side 1 of each fragment is the original text of the
 * action's edit range, and side 2 is the action's new content. Fragment lines are counted from the
 * start of the edit range, so each method adds the edit range's start line, or passes it to
 * DiffUtil.addOffset with that line's start offset, to get document positions. Most methods then
 * combine all fragments into one span or one offset, for use in highlighting and in placing the
 * rewrite.
 */
package com.tordenix.intellij.qoder.editor.model;

import com.tordenix.intellij.qoder.core.lsp.model.model.RewriteCodeAction;
import com.tordenix.intellij.qoder.editor.render.HighlighterDrawUtil;
import com.tordenix.intellij.qoder.util.DiffUtil;
import com.intellij.diff.fragments.DiffFragment;
import com.intellij.diff.fragments.LineFragment;
import com.intellij.diff.util.LineRange;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;

import java.util.Arrays;
import java.util.List;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

@Getter
public class DiffChangeModel {

    /**
     * Line fragments counted from the start of the edit range; every method loops over all of
     * them.
     */
    List<LineFragment> diffResult;

    RewriteCodeAction item;

    public DiffChangeModel(List<LineFragment> diffResult, RewriteCodeAction item) {
        this.diffResult = diffResult;
        this.item = item;
    }

    public boolean isOnlyDeleted() {
        // Only deleted means that the new content is blank and the diff has exactly one fragment.
        return StringUtils.isBlank(item.getContent()) && diffResult.size() == 1;
    }


    /**
     * 获取对应文本的变更代码
     * 只获取新增和改变的
     */
    public String getRewriteChangeCode() {
        // 根据diff获取真正的变动代码,去掉那些原代码变更的部分的代码。
        String[] lines = item.getContent().split("\n", -1);
        // With an empty diff, startLine stays at Integer.MAX_VALUE, so callers need at least one
        // fragment.
        int startLine = Integer.MAX_VALUE;
        int endLine = 0;
        for (LineFragment fragment : diffResult) {
            startLine = Math.min(startLine, fragment.getStartLine2());
            endLine = Math.max(endLine, fragment.getEndLine2());

        }
        String[] newLines = Arrays.copyOfRange(lines, startLine, endLine);
        return String.join("\n", newLines);
    }

    /**
     * 获取原始代码的变更范围
     */
    public LineRange getOriginalChangeLineRange() {
        int startLine = Integer.MAX_VALUE;
        int endLine = 0;
        int lineOffset = item.getEditRange().getStart().getLine();

        for (LineFragment fragment : diffResult) {
            startLine = Math.min(startLine, fragment.getStartLine1() + lineOffset);
            endLine = Math.max(endLine, fragment.getEndLine1() + lineOffset);

        }
        return new LineRange(startLine, endLine);
    }

    /**
     * 是否改变前的改行有变更
     */
    public boolean containsLineBeforeChange(Document document, int lineNumber) {
        int startOffsetOfLine = document.getLineStartOffset(item.getEditRange().getStart().getLine());
        for (LineFragment fragment : diffResult) {
            LineFragment absoluteChange = DiffUtil.addOffset(fragment, item.getEditRange().getStart().getLine(),
                    startOffsetOfLine);
            // A pure insertion has an empty original range, so it matches only the line where it
            // is inserted.
            if (absoluteChange.getStartLine1() == absoluteChange.getEndLine1() && lineNumber == absoluteChange.getStartLine1()) {
                return true;
            }
            // For other fragments, the original lines form a half-open range, so the end line
            // itself is not counted.
            if (absoluteChange.getStartLine1() <= lineNumber && absoluteChange.getEndLine1() > lineNumber) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取改变部分的后面的文本的偏移量
     */
    public int getEndOffsetAfterChange(Document document) {
        int startOffsetOfLine = document.getLineStartOffset(item.getEditRange().getStart().getLine());
        int targetOffset = -1;
        for (LineFragment fragment : diffResult) {
            LineFragment absoluteChange = DiffUtil.addOffset(fragment, item.getEditRange().getStart().getLine(),
                    startOffsetOfLine);
            // 计算片段相对于文档起始位置的绝对偏移量
            int changeStart = document.getLineStartOffset(absoluteChange.getStartLine2());
            if (fragment.getInnerFragments() != null) {
                for (DiffFragment innerFragment : fragment.getInnerFragments()) {
                    // 修改后的文本终点偏移量是相对于修改后的范围计算的，所以要加上片段本身的起点
                    int absoluteOffset = changeStart + innerFragment.getEndOffset2();
                    // With character-level fragments, the largest end offset wins. A fragment
                    // without them overwrites the target, so the last such fragment decides it.
                    if (targetOffset == -1 || absoluteOffset > targetOffset) {
                        targetOffset = absoluteOffset;
                    }
                }
            } else {
                targetOffset = absoluteChange.getEndOffset2();
            }
        }
        if (targetOffset > 0) {
            // 如果已经以换行符结尾，则往前推
            for (int i = targetOffset; i > 0; i--) {
                final String charAt = document.getText(new TextRange(i - 1, i));
                // 找到第一个非换行符的位置
                if (!charAt.equals("\n") && !charAt.equals("\r")) {
                    return i;
                }
            }
        }
        // Returns -1 when the diff is empty, and 0 is returned unchanged.
        return targetOffset;
    }

    /**
     * 获取改变部分之前文本的偏移量
     */
    public int getLineStartOffsetBeforeChange(Document document) {
        int startOffsetOfLine = document.getLineStartOffset(item.getEditRange().getStart().getLine());
        int minStartLine = Integer.MAX_VALUE;
        for (LineFragment fragment : diffResult) {
            LineFragment absoluteChange = DiffUtil.addOffset(fragment, item.getEditRange().getStart().getLine(),
                    startOffsetOfLine);
            // Only the smallest original start line matters, so fragment order makes no difference
            // here.
            minStartLine = Math.min(minStartLine, absoluteChange.getStartLine1());
        }
        int targetOffset = document.getLineStartOffset(minStartLine);
        return HighlighterDrawUtil.getStartValidCharOffset(document, targetOffset);
    }

    /**
     * 获取改变部分之前文本的偏移量
     */
    public int getStartOffsetBeforeChange(Document document) {
        int startOffsetOfLine = document.getLineStartOffset(item.getEditRange().getStart().getLine());
        int targetOffset = -1;
        for (LineFragment fragment : diffResult) {
            LineFragment absoluteChange = DiffUtil.addOffset(fragment, item.getEditRange().getStart().getLine(),
                    startOffsetOfLine);
            // 计算片段相对于文档起始位置的绝对偏移量
            int changeStart = document.getLineStartOffset(absoluteChange.getStartLine1());
            if (fragment.getInnerFragments() != null) {
                for (DiffFragment innerFragment : fragment.getInnerFragments()) {
                    // The inner fragment's side-2 end offset decides whether to replace the
                    // target, but the stored value is its side-1 start offset plus the line start.
                    // Later fragments without inner fragments overwrite the result. An empty diff
                    // returns -1.
                    if (targetOffset == -1 || innerFragment.getEndOffset2() > targetOffset) {
                        targetOffset = changeStart + innerFragment.getStartOffset1();
                    }
                }
            } else {
                targetOffset = absoluteChange.getStartOffset1();
            }
        }
        return targetOffset;
    }
}
