// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.diff.util;

import com.intellij.openapi.editor.Document;

public final class DiffUtil {
    private DiffUtil() {
    }

    /** The text of lines [line1, line2), without the newline after the last of them. */
    public static CharSequence getLinesContent(Document document, int line1, int line2) {
        if (line1 >= line2) {
            return "";
        }
        int start = document.getLineStartOffset(line1);
        int end = document.getLineEndOffset(line2 - 1);
        return document.getCharsSequence().subSequence(start, end);
    }

    /** Inserted when the fragment has nothing on side 1, deleted when nothing on side 2, else modified. */
    public static TextDiffType getDiffType(com.intellij.diff.fragments.DiffFragment fragment) {
        boolean left = fragment.getEndOffset1() != fragment.getStartOffset1();
        boolean right = fragment.getEndOffset2() != fragment.getStartOffset2();
        return left && right ? TextDiffType.MODIFIED : left ? TextDiffType.DELETED : TextDiffType.INSERTED;
    }
}
