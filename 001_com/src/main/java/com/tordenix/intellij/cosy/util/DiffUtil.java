/*
 * Works with IntelliJ LineFragment line diffs between an original and a new text. It can shift
 * fragments to absolute positions, decide whether a set of fragments holds a meaningful change,
 * check for a shortened word, and write the new-side lines back into a Document. Fragment line
 * numbers are relative to the compared snippets, so applyDiff adds startLine to place them in the
 * full document. Lines are found by splitting on "\n" with a -1 limit, which keeps trailing empty
 * strings, so a text ending in a newline yields a final empty line. generateDiffPatch separately
 * builds unified-diff hunk text with java-diff-utils.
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

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class DiffUtil {

    /**
     * Same result as getLineFragment.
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
                startOffset1, endOffset1, startOffset2, endOffset2,
                fragment.getInnerFragments());
    }

    /**
     * 判断当前修改位置的原始Word是否以修改后的文本开头
     */
    public static boolean isDeleteWord(String originText, String newText, LineFragment fragment, DiffFragment innerFragment) {
        // The two texts are wrapped in standalone Documents only to turn the fragment's start
        // lines into character offsets.
        Document originDoc = EditorFactory.getInstance().createDocument(originText);
        Document newDoc = EditorFactory.getInstance().createDocument(newText);
        // Only a change that starts at the same inner offset on both sides and runs longer on the
        // original side qualifies. The code treats inner offsets as relative to the start of the
        // fragment's first line. Example: original word "println" against new "print" gives
        // "println".startsWith("print"), so true.
        if (innerFragment.getStartOffset1() == innerFragment.getStartOffset2() && innerFragment.getEndOffset1() > innerFragment.getEndOffset2()) {
            int originStartOffset = originDoc.getLineStartOffset(fragment.getStartLine1());
            int newStartOffset = newDoc.getLineStartOffset(fragment.getStartLine2());
            String originWord = originDoc.getText(new TextRange(originStartOffset + innerFragment.getStartOffset1(),
                    originStartOffset + innerFragment.getEndOffset1()));
            String newWord = newDoc.getText(new TextRange(newStartOffset + innerFragment.getStartOffset2(), newStartOffset + innerFragment.getEndOffset2()));
            return originWord.startsWith(newWord);
        }
        return false;
    }

    /**
     * Returns true as soon as any fragment has inner fragments, or is a pure insertion or pure
     * deletion whose lines hold more than the characters isValidChange strips. Line-for-line
     * replacements without inner fragments are skipped, and an empty list gives false.
     */
    public static boolean isValidDiffs(List<LineFragment> diffs, String origin, String newText) {
        String[] newLines = newText.split("\n", -1);
        String[] originLines = origin.split("\n", -1);
        for (LineFragment diff : diffs) {
            if (diff.getInnerFragments() != null && !diff.getInnerFragments().isEmpty()) {
                return true;
            }
            // Pure insertion: no original lines, one or more new lines, so the inserted lines are
            // read from newText.
            if (diff.getEndLine1() == diff.getStartLine1() && diff.getEndLine2() != diff.getStartLine2()) {
                String[] rangeLines = Arrays.copyOfRange(newLines, diff.getStartLine2(), diff.getEndLine2());
                String line = StringUtils.join(rangeLines, "\n");
                if (isValidChange(line)) {
                    return true;
                }
            } else if (diff.getEndLine1() != diff.getStartLine1() && diff.getEndLine2() == diff.getStartLine2()){
                String[] rangeLines = Arrays.copyOfRange(originLines, diff.getStartLine1(), diff.getEndLine1());
                String line = StringUtils.join(rangeLines, "\n");
                if (isValidChange(line)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isValidChange(String content) {
        // Only the ends are stripped: "  });" becomes empty and counts as no change, while
        // "foo();" leaves "foo" and counts.
        return StringUtils.isNotBlank(StringUtils.strip(content, "\r\n\t {};()<>"));
    }

    /**
     * Writes each fragment's new-side lines over its original-side lines inside one undoable write
     * command. startLine is the document line where the compared original snippet begins. Going
     * from the last fragment back means edits lower in the document never move the lines of
     * fragments still to be applied, given fragments in ascending order.
     */
    public static void applyDiff(Project project, Document document, String newCode, List<LineFragment> diffs, int startLine) {
        // Null or empty input returns before any write command is opened.
        if (diffs == null || diffs.isEmpty()) {
            return;
        }
        WriteCommandAction.runWriteCommandAction(project, "Apply Qoder CN Inline Edit",
                "QODER_CN", () -> {
                    for (int i = diffs.size() - 1; i >= 0; i --) {
                        LineFragment diff = diffs.get(i);
                        String[] newCodeLines = newCode.split("\n", -1);
                        String newText = "";
                        if (diff.getStartLine2() < diff.getEndLine2()) {
                            newText = String.join("\n", Arrays.copyOfRange(newCodeLines, diff.getStartLine2(), diff.getEndLine2()));
                            if (diff.getEndLine2() < newCodeLines.length) {
                                newText += "\n";
                            }
                        }
                        String finalReplacement = newText;
                        if (diff.getStartLine1() != diff.getEndLine1()) {
                            // The replaced span runs from the start of the first original line to
                            // the end of the last one, excluding that line's own line break.
                            int startOffset = document.getLineStartOffset(startLine + diff.getStartLine1());
                            int endOffset = document.getLineEndOffset(startLine + diff.getEndLine1() - 1);

                            document.replaceString(startOffset, endOffset, finalReplacement);
                        } else {
                            // 对于插入操作
                            int insertOffset = 0;
                            // For a pure insertion the text goes at the end of that line, before
                            // its break. If the line is past the document's last line, it goes at
                            // the end of the text.
                            int lineNumber = startLine + diff.getStartLine1();
                            if (lineNumber >= document.getLineCount()) {
                                insertOffset = document.getTextLength(); // 超出文档行数时，直接在文档末尾插入
                            } else {
                                insertOffset = document.getLineEndOffset(lineNumber);
                            }

                            document.insertString(insertOffset, finalReplacement);
                        }
                    }
                }, new PsiFile[0]);
    }

    /**
     * 生成diff patch内容
     *
     * @param original 原始内容
     * @param revised 新内容
     * @return patch内容
     */
    public static String generateDiffPatch(String original, String revised) {
        // Each text is split by the separator FileUtil detects for it, and when none is detected
        // the whole text is a single line. The diff uses three context lines, and its first two
        // entries are dropped when more than two exist, so the returned text starts at the hunks
        // rather than at the file-name header.
        String separator = FileUtil.getLineSeparator(original);
        List<String> originalLines = separator == null ? Collections.singletonList(original) :
                Arrays.asList(original.split(separator));
        separator = FileUtil.getLineSeparator(revised);
        List<String> revisedLines = separator == null ?
                Collections.singletonList(revised) :
                Arrays.asList(revised.split(separator));
        Patch<String> patch = DiffUtils.diff(originalLines, revisedLines, false);
        List<String> unifiedDiff = UnifiedDiffUtils.generateUnifiedDiff("original.txt", "revised.txt", originalLines,
                patch, 3);
        if (unifiedDiff.size() > 2) {
            unifiedDiff = unifiedDiff.subList(2, unifiedDiff.size());
        }
        return String.join("\n", unifiedDiff);
    }
}
