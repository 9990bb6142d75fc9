// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util.diff;

/** A line diff of two texts, as a chain of changed blocks. */
public class Diff {
    private static final long MAX_CELLS = 25_000_000L;

    private Diff() {
    }

    /** One block: at line0 of the first text, deleted lines go; at line1 of the second, inserted lines come. */
    public static class Change {
        public final int line0;
        public final int line1;
        public final int deleted;
        public final int inserted;
        public Change link;

        public Change(int line0, int line1, int deleted, int inserted, Change link) {
            this.line0 = line0;
            this.line1 = line1;
            this.deleted = deleted;
            this.inserted = inserted;
            this.link = link;
        }

        /** This block and the ones linked after it. */
        public java.util.List<Change> toList() {
            java.util.List<Change> list = new java.util.ArrayList<>();
            for (Change change = this; change != null; change = change.link) {
                list.add(change);
            }
            return list;
        }
    }

    /** The changed blocks in order, null when the texts have the same lines. */
    public static Change buildChanges(CharSequence before, CharSequence after) throws FilesTooBigForDiffException {
        java.util.Map<String, Integer> ids = new java.util.HashMap<>();
        String[] la = lines(before);
        String[] lb = lines(after);
        int[] a = new int[la.length];
        int[] b = new int[lb.length];
        for (int i = 0; i < la.length; i++) a[i] = ids.computeIfAbsent(la[i], k -> ids.size());
        for (int i = 0; i < lb.length; i++) b[i] = ids.computeIfAbsent(lb[i], k -> ids.size());
        return buildChanges(a, b);
    }

    /** The changed blocks between two sequences of items, null when they are the same. */
    public static Change buildChanges(int[] a, int[] b) throws FilesTooBigForDiffException {
        if ((long) a.length * b.length > MAX_CELLS) throw new FilesTooBigForDiffException();
        int[][] lcs = new int[a.length + 1][b.length + 1];
        for (int i = a.length - 1; i >= 0; i--) {
            for (int j = b.length - 1; j >= 0; j--) {
                lcs[i][j] = a[i] == b[j] ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
            }
        }
        Change first = null;
        Change last = null;
        int i = 0, j = 0;
        while (i < a.length || j < b.length) {
            if (i < a.length && j < b.length && a[i] == b[j]) {
                i++;
                j++;
                continue;
            }
            int i0 = i, j0 = j;
            while (i < a.length || j < b.length) {
                if (i < a.length && j < b.length && a[i] == b[j]) break;
                if (j < b.length && (i == a.length || lcs[i][j + 1] >= lcs[i + 1][j])) j++;
                else i++;
            }
            Change change = new Change(i0, j0, i - i0, j - j0, null);
            if (last == null) first = change;
            else last.link = change;
            last = change;
        }
        return first;
    }

    private static String[] lines(CharSequence text) {
        return text.length() == 0 ? new String[0] : text.toString().split("\n", -1);
    }
}
