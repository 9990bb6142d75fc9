/*
 * Helpers around IntelliJ LineFragment diffs between an original text and a new text. They shift
 * fragments by line and character offsets, decide whether a set of diffs carries a meaningful
 * change, write the diffs into a live Document, and build unified-diff text with java-diff-utils.
 * Fragment line indexes are zero-based with an exclusive end, which the copyOfRange calls rely on.
 * applyDiff walks the list from last to first, so its offsets stay correct only when fragments are
 * ordered by ascending line.
 */
package com.tordenix.intellij.cosy.util;

import com.github.difflib.DiffUtils;
import com.github.difflib.UnifiedDiffUtils;
import com.github.difflib.patch.Patch;
import com.intellij.diff.fragments.DiffFragment;
import com.intellij.diff.fragments.LineFragment;
import com.intellij.diff.fragments.LineFragmentImpl;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DiffUtil {

    /**
     * Alias for getLineFragment.
     */
    public static LineFragment addOffset(LineFragment fragment, int lineOffset, int offsetOfLine) {
        return getLineFragment(fragment, lineOffset, offsetOfLine);
    }

    @NotNull
    public static LineFragment getLineFragment(LineFragment fragment, int lineOffset, int offsetOfLine) {
        int startLine1 = fragment.getStartLine1() + lineOffset;
        int endLine1 = fragment.getEndLine1() + lineOffset;
        int startLine2 = fragment.getStartLine2() + lineOffset;
        int endLine2 = fragment.getEndLine2() + lineOffset;
        int startOffset1 = fragment.getStartOffset1() + offsetOfLine;
        int endOffset1 = fragment.getEndOffset1() + offsetOfLine;
        int startOffset2 = fragment.getStartOffset2() + offsetOfLine;
        int endOffset2 = fragment.getEndOffset2() + offsetOfLine;

        return new LineFragmentImpl(startLine1, endLine1, startLine2, endLine2,
                startOffset1, endOffset1, startOffset2, endOffset2, fragment.getInnerFragments());
    }

    /**
     * 判断是否删除：起始位置相同、原片段更长，且原片段以新片段为前缀
     */
    public static boolean isDeleteWord(String originText, String newText, LineFragment fragment, DiffFragment innerFragment) {
        // Temporary documents are created only so that fragment line numbers can be turned into
        // character offsets.
        Document originDoc = EditorFactory.getInstance().createDocument(originText);
        Document newDoc = EditorFactory.getInstance().createDocument(newText);
        // The test only applies when both inner ranges start at the same column and the original
        // range is strictly longer.
        if (innerFragment.getStartOffset1() != innerFragment.getStartOffset2()
                || innerFragment.getEndOffset1() <= innerFragment.getEndOffset2()) {
            return false;
        }

        int originStartOffset = originDoc.getLineStartOffset(fragment.getStartLine1());
        int newStartOffset = newDoc.getLineStartOffset(fragment.getStartLine2());
        // Inner offsets are added to the start offset of the fragment's first line on each side.
        // Example: original word "bar)" against new word "ba" gives true, because "bar)" starts
        // with "ba".
        String originWord = originDoc.getText(new TextRange(originStartOffset + innerFragment.getStartOffset1(), originStartOffset + innerFragment.getEndOffset1()));
        String newWord = newDoc.getText(new TextRange(newStartOffset + innerFragment.getStartOffset2(), newStartOffset + innerFragment.getEndOffset2()));
        return originWord.startsWith(newWord);

    }

    public static boolean isValidDiffs(List<LineFragment> diffs, String origin, String newText) {
        // A limit of -1 keeps trailing empty strings, so a final newline counts as one more empty
        // line and the array indexes match the fragment line numbers.
        String[] newLines = newText.split("\n", -1);
        String[] originLines = origin.split("\n", -1);
        for (LineFragment diff : diffs) {
            // A fragment that has word-level inner fragments makes the whole set valid at once.
            if (diff.getInnerFragments() != null && !diff.getInnerFragments().isEmpty()) {
                return true;
            }

            // Pure insertions (empty original range) check the added lines, and pure deletions
            // check the removed lines. A fragment that changes lines on both sides without inner
            // fragments does not make the set valid by itself.
            if (diff.getEndLine1() == diff.getStartLine1() && diff.getEndLine2() != diff.getStartLine2()) {
                String[] rangeLines = Arrays.copyOfRange(newLines, diff.getStartLine2(), diff.getEndLine2());
                String line = org.apache.commons.lang3.StringUtils.join(rangeLines, "\n");
                if (isValidChange(line)) {
                    return true;
                }
            } else if (diff.getEndLine1() != diff.getStartLine1() && diff.getEndLine2() == diff.getStartLine2()) {
                String[] rangeLines = Arrays.copyOfRange(originLines, diff.getStartLine1(), diff.getEndLine1());
                String line = org.apache.commons.lang3.StringUtils.join(rangeLines, "\n");
                if (isValidChange(line)) {
                    return true;
                }
            }

        }
        return false;
    }

    private static boolean isValidChange(String content) {
        // Strips whitespace and the characters {};()<> from both ends only. Content that becomes
        // blank, such as "  }\n" or "();", is not a real change, whereas "} x {" still leaves "x".
        return org.apache.commons.lang3.StringUtils.isNotBlank(org.apache.commons.lang3.StringUtils.strip(content, "\r\n\t {};()<>"));
    }

    public static void applyDiff(Project project, Document document, String newCode, List<LineFragment> diffs, int startLine) {
        if (diffs == null || diffs.isEmpty()) {
            return;
        }
        // 从后往前改，避免出现偏移量错误
        WriteCommandAction.runWriteCommandAction(project, "Apply Tongyi Inline Edit", "TONGYI", () -> {
            for (int i = diffs.size() - 1; i >= 0; i--) {
                LineFragment diff = diffs.get(i);
                String[] newCodeLines = newCode.split("\n", -1);
                String replacement = "";
                if (diff.getStartLine2() < diff.getEndLine2()) {
                    replacement = String.join("\n",
                            Arrays.copyOfRange(newCodeLines, diff.getStartLine2(), diff.getEndLine2()));
                    if (diff.getEndLine2() < newCodeLines.length) {
                        // 非最后一行时需要补上换行符
                        replacement += "\n";
                    }
                }
                String finalReplacement = replacement;

                if (diff.getStartLine1() != diff.getEndLine1()) {
                    // 替换或删除

                    int startOffset = document.getLineStartOffset(startLine + diff.getStartLine1());
                    // The replaced range ends at the end of the last changed line, not including
                    // its line break.
                    int endOffset = document.getLineEndOffset(startLine + diff.getEndLine1() - 1);

                    document.replaceString(startOffset, endOffset, finalReplacement);
                } else {
                    // 插入
                    int insertOffset = 0;
                    int lineNumber = startLine + diff.getStartLine1();
                    if (lineNumber >= document.getLineCount()) {
                        insertOffset = document.getTextLength();
                    } else {
                        insertOffset = document.getLineEndOffset(lineNumber);
                    }
                    document.insertString(insertOffset, finalReplacement);
                }
            }
        }, new PsiFile[0]);
    }

    public static String generateDiffPatch(String original, String revised) {
        String separator = FileUtil.getLineSeparator(original);
        // Each text is split on the separator FileUtil detects in it; a null separator means the
        // whole text is treated as a single line.
        List<String> originalLines = separator == null ? Collections.singletonList(original) : Arrays.asList(original.split(separator));

        separator = FileUtil.getLineSeparator(revised);
        List<String> revisedLines = separator == null ? Collections.singletonList(revised) : Arrays.asList(revised.split(separator));

        Patch<String> patch = DiffUtils.diff(originalLines, revisedLines, false);
        // Hunks carry three lines of context; the file names are placeholders that only appear in
        // the header lines.
        List<String> unifiedDiff = UnifiedDiffUtils.generateUnifiedDiff("original.txt", "revised.txt", originalLines, patch, 3);
        // Drops the first two lines, the "---" and "+++" file headers, so the result begins at the
        // first "@@" hunk.
        if (unifiedDiff.size() > 2) {
            unifiedDiff = unifiedDiff.subList(2, unifiedDiff.size());
        }
        return String.join("\n", unifiedDiff);
    }

}
