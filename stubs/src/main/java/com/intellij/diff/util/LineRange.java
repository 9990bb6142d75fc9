// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.diff.util;

/** Lines [start, end) of a document. */
public class LineRange {
    public final int start;

    public final int end;

    public LineRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public boolean isEmpty() {
        return start == end;
    }

    @Override
    public String toString() {
        return "[" + start + ", " + end + ")";
    }
}
