/*
 * Works with line-level diff fragments from the IDE diff API. It shifts them, decides whether they
 * carry meaningful content, and writes them into a live document. Each fragment covers half-open
 * line ranges, with side 1 in the original text and side 2 in the new text. Separately, it
 * produces a unified-diff patch with the java-diff-utils library.
 */
package com.tordenix.intellij.qoder.util;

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
import org.apache.commons.lang3.StringUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Util class to handle diff between old text and new text.
 */
public class DiffUtil {

    public static LineFragment addOffset(LineFragment fragment, int lineOffset, int offsetOfLine) {
        int startLine1 = fragment.getStartLine1() + lineOffset;
        int endLine1 = fragment.getEndLine1() + lineOffset;
        int startLine2 = fragment.getStartLine2() + lineOffset;
        int endLine2 = fragment.getEndLine2() + lineOffset;
        int startOffset1 = fragment.getStartOffset1() + offsetOfLine;
        int endOffset1 = fragment.getEndOffset1() + offsetOfLine;
        int startOffset2 = fragment.getStartOffset2() + offsetOfLine;
        int endOffset2 = fragment.getEndOffset2() + offsetOfLine;
        return new LineFragmentImpl(startLine1, endLine1, startLine2, endLine2, startOffset1, endOffset1, startOffset2, endOffset2, fragment.getInnerFragments());
    }

    public static boolean isDeleteWord(String originText, String newText, LineFragment fragment, DiffFragment innerFragment) {
        // Throwaway documents are created only to turn line numbers into character offsets.
        Document originDoc = EditorFactory.getInstance().createDocument(originText);
        Document newDoc = EditorFactory.getInstance().createDocument(newText);
        // Applies only when both inner ranges start at the same place and the original side is
        // longer, meaning text was cut from the end. Inner offsets are added to the start of the
        // fragment's first line. Example: "counter" becoming "count" returns true.
        if (innerFragment.getStartOffset1() == innerFragment.getStartOffset2() && innerFragment.getEndOffset1() > innerFragment.getEndOffset2()) {
            int originStartOffset = originDoc.getLineStartOffset(fragment.getStartLine1());
            int newStartOffset = newDoc.getLineStartOffset(fragment.getStartLine2());
            String originWord = originDoc.getText(new TextRange(originStartOffset + innerFragment.getStartOffset1(), originStartOffset + innerFragment.getEndOffset1()));
            String newWord = newDoc.getText(new TextRange(newStartOffset + innerFragment.getStartOffset2(), newStartOffset + innerFragment.getEndOffset2()));
            return originWord.startsWith(newWord);
        }
        return false;
    }

    /**
     * Check if diffs are valid (contains valid content changes).
     * Valid means the changes contain inner fragments or non-blank line differences
     * other than symbol characters.
     *
     * @param diffs The list of diff fragments
     * @param origin The original text
     * @param newText The new text
     * @return true if diffs contain valid changes, false otherwise
     */
    public static boolean isValidDiffs(List<LineFragment> diffs, String origin, String newText) {
        // The -1 limit keeps trailing empty strings, so a text ending in a newline keeps its last
        // empty line, and indexes line up with the fragment line numbers.
        String[] newLines = newText.split("\n", -1);
        String[] originLines = origin.split("\n", -1);
        for (LineFragment diff : diffs) {
            // Any inner (word-level) change makes the whole list valid at once.
            if (diff.getInnerFragments() != null && !diff.getInnerFragments().isEmpty()) {
                return true;
            }
            String line;
            // Pure insertions check the inserted new lines, and pure deletions check the removed
            // original lines. Replaced ranges without inner fragments are not inspected.
            if (diff.getEndLine1() == diff.getStartLine1() && diff.getEndLine2() != diff.getStartLine2()) {
                String[] rangeLines = Arrays.copyOfRange(newLines, diff.getStartLine2(), diff.getEndLine2());
                line = StringUtils.join(rangeLines, "\n");
                if (isValidChange(line)) {
                    return true;
                }
            } else if (diff.getEndLine1() != diff.getStartLine1() && diff.getEndLine2() == diff.getStartLine2()) {
                String[] rangeLines = Arrays.copyOfRange(originLines, diff.getStartLine1(), diff.getEndLine1());
                line = StringUtils.join(rangeLines, "\n");
                if (isValidChange(line)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isValidChange(String content) {
        // Only leading and trailing whitespace and bracket or punctuation characters are stripped.
        // Example: "  }" becomes blank and does not count, while "{ foo(); }" leaves "foo" and
        // does.
        return StringUtils.isNotBlank(StringUtils.strip(content, "\r\n\t {};()<>"));
    }

    /**
     * Apply diff to document.
     *
     * @param project The current project
     * @param document The document to apply diff to
     * @param newCode The new code content
     * @param diffs The diff fragments
     * @param startLine The starting line offset
     */
    public static void applyDiff(Project project, Document document, String newCode, List<LineFragment> diffs, int startLine) {
        if (diffs == null || diffs.isEmpty()) {
            return;
        }
        // All edits run in one write command, so they undo as a single step.
        WriteCommandAction.runWriteCommandAction(project, "Apply Tongyi Inline Edit", "TONGYI", () -> {
            // Going from the last fragment to the first keeps earlier fragments' line numbers
            // valid, since each edit only moves text below it.
            for (int i = diffs.size() - 1; i >= 0; i--) {
                LineFragment diff = diffs.get(i);
                String[] newCodeLines = newCode.split("\n", -1);
                String replacement = "";
                if (diff.getStartLine2() < diff.getEndLine2()) {
                    replacement = String.join("\n", Arrays.copyOfRange(newCodeLines, diff.getStartLine2(), diff.getEndLine2()));
                    // The trailing break is added only when the copied range stops before the last
                    // line of the new code.
                    if (diff.getEndLine2() < newCodeLines.length) {
                        replacement += "\n";
                    }
                }
                String finalReplacement = replacement;
                if (diff.getStartLine1() != diff.getEndLine1()) {
                    int startOffset = document.getLineStartOffset(startLine + diff.getStartLine1());
                    int endOffset = document.getLineEndOffset(startLine + diff.getEndLine1() - 1);
                    document.replaceString(startOffset, endOffset, finalReplacement);
                } else {
                    // Pure insertions go at the end of the target line, or at the document end
                    // when that line does not exist.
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
        });
    }

    /**
     * 生成diff patch内容
     *
     * @param original 原始内容
     * @param revised 新内容
     * @return patch内容
     */
    public static String generateDiffPatch(String original, String revised) {
        // When FileUtil reports no separator, the whole text is handled as a single line.
        String separator = FileUtil.getLineSeparator(original);
        List<String> originalLines = separator == null ? Collections.singletonList(original) :
                Arrays.asList(original.split(separator));
        separator = FileUtil.getLineSeparator(revised);
        List<String> revisedLines = separator == null ?
                Collections.singletonList(revised) :
                Arrays.asList(revised.split(separator));
        Patch<String> patch = DiffUtils.diff(originalLines, revisedLines, false);
        // The file names are fixed placeholders, and each hunk gets three lines of context.
        List<String> unifiedDiff = UnifiedDiffUtils.generateUnifiedDiff("original.txt", "revised.txt", originalLines,
                patch, 3);
        // Dropping the first two lines removes the file header pair and leaves only the hunks.
        if (unifiedDiff.size() > 2) {
            unifiedDiff = unifiedDiff.subList(2, unifiedDiff.size());
        }
        return String.join("\n", unifiedDiff);
    }
}
