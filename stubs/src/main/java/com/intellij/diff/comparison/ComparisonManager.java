// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.diff.comparison;

import com.github.difflib.DiffUtils;
import com.github.difflib.patch.AbstractDelta;
import com.intellij.diff.fragments.LineFragment;
import com.intellij.diff.fragments.LineFragmentImpl;
import com.intellij.openapi.progress.ProgressIndicator;

import java.util.ArrayList;
import java.util.List;

/** Compares two texts line by line (java-diff-utils does the work). */
public class ComparisonManager {
    private static final ComparisonManager INSTANCE = new ComparisonManager();

    public static ComparisonManager getInstance() {
        return INSTANCE;
    }

    /** The changed line blocks; the policy decides whether lines that differ in whitespace alone are equal. */
    public List<LineFragment> compareLinesInner(CharSequence text1, CharSequence text2, ComparisonPolicy policy,
                                                ProgressIndicator indicator) {
        List<String> lines1 = lines(text1);
        List<String> lines2 = lines(text2);
        int[] starts1 = lineStarts(text1, lines1);
        int[] starts2 = lineStarts(text2, lines2);
        List<LineFragment> fragments = new ArrayList<>();
        for (AbstractDelta<String> delta : DiffUtils.diff(lines1, lines2, (a, b) -> equal(a, b, policy)).getDeltas()) {
            int start1 = delta.getSource().getPosition();
            int end1 = start1 + delta.getSource().size();
            int start2 = delta.getTarget().getPosition();
            int end2 = start2 + delta.getTarget().size();
            fragments.add(new LineFragmentImpl(start1, end1, start2, end2,
                    offset(text1, starts1, start1), offset(text1, starts1, end1),
                    offset(text2, starts2, start2), offset(text2, starts2, end2)));
        }
        return fragments;
    }

    private static boolean equal(String a, String b, ComparisonPolicy policy) {
        switch (policy) {
            case IGNORE_WHITESPACES:
                return a.replaceAll("\\s+", "").equals(b.replaceAll("\\s+", ""));
            case TRIM_WHITESPACES:
                return a.trim().equals(b.trim());
            default:
                return a.equals(b);
        }
    }

    private static List<String> lines(CharSequence text) {
        List<String> lines = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                lines.add(text.subSequence(start, i).toString());
                start = i + 1;
            }
        }
        lines.add(text.subSequence(start, text.length()).toString());
        return lines;
    }

    private static int[] lineStarts(CharSequence text, List<String> lines) {
        int[] starts = new int[lines.size()];
        int offset = 0;
        for (int i = 0; i < lines.size(); i++) {
            starts[i] = offset;
            offset += lines.get(i).length() + 1;
        }
        return starts;
    }

    /** The offset where a line starts, or the text's end past the last line (end offsets exclude the last newline). */
    private static int offset(CharSequence text, int[] starts, int line) {
        return line < starts.length ? starts[line] : text.length();
    }
}
