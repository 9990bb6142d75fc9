// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.util;

import java.util.Objects;

public final class Comparing {
    private Comparing() {
    }

    public static <T> boolean equal(T a, T b) {
        // Object arrays compare by identity here; the platform compares them element by element.
        return Objects.equals(a, b);
    }

    public static boolean equal(String a, String b, boolean caseSensitive) {
        return a == null ? b == null : caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
    }

    public static <T extends Comparable<? super T>> int compare(T a, T b) {
        return a == b ? 0 : a == null ? -1 : b == null ? 1 : a.compareTo(b);
    }

    public static int compare(int a, int b) {
        return Integer.compare(a, b);
    }

    public static int compare(long a, long b) {
        return Long.compare(a, b);
    }
}
