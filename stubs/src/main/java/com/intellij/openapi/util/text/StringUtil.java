// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.util.text;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isEmptyOrSpaces(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isBlank(String s) {
        return isEmptyOrSpaces(s);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean startsWith(CharSequence text, CharSequence prefix) {
        return text.toString().startsWith(prefix.toString());
    }

    public static String trimStart(String s, String prefix) {
        return s.startsWith(prefix) ? s.substring(prefix.length()) : s;
    }

    public static String trimEnd(String s, String suffix) {
        return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
    }

    public static String trimTrailing(String s) {
        int end = s.length();
        while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) end--;
        return s.substring(0, end);
    }

    public static String replace(String text, String oldS, String newS) {
        return text.replace(oldS, newS);
    }

    public static String capitalize(String s) {
        return isEmpty(s) ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public static String convertLineSeparators(String text) {
        return text.replace("\r\n", "\n").replace('\r', '\n');
    }

    /** The text with every line break made the given separator. */
    public static String convertLineSeparators(String text, String newSeparator) {
        return convertLineSeparators(text).replace("\n", newSeparator);
    }

    public static String escapeXmlEntities(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    public static String sanitizeJavaIdentifier(String name) {
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            // A character that may not begin an identifier is dropped while the result is still
            // empty, so "1ab" gives "ab"; the platform keeps such a character behind a "_", giving
            // "_1ab".
            if (sb.length() == 0 ? Character.isJavaIdentifierStart(c) : Character.isJavaIdentifierPart(c)) sb.append(c);
        }
        return sb.toString();
    }
}
