package com.tordenix.intellij.qoder.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * commons-lang3's StringUtils with the assistant's own text helpers.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {

    /**
     * Leading tabs and spaces.
     */
    public static final Pattern TAB_SPACE_PATTERN = Pattern.compile("^[\\t ]*");

    private static final String ELLIPSIS = "...";

    private static final Pattern HTML_TAG = Pattern.compile("<[^>]+>");

    private static final Pattern ANGLE_BRACKETS = Pattern.compile("<.*>");

    public StringUtils() {
    }

    /**
     * The text cut to the length with an ellipsis in its middle, keeping both ends.
     */
    public static String truncateMiddle(String text, int maxLength) {
        if (text == null || text.length() <= maxLength || maxLength <= ELLIPSIS.length()) {
            return text;
        }
        int keep = maxLength - ELLIPSIS.length();
        int head = (keep + 1) / 2;
        return text.substring(0, head) + ELLIPSIS + text.substring(text.length() - (keep - head));
    }

    /**
     * The text cut to the length by dropping its start, an ellipsis first.
     */
    public static String truncateFirst(String text, int maxLength) {
        if (text == null || text.length() <= maxLength || maxLength <= ELLIPSIS.length()) {
            return text;
        }
        return ELLIPSIS + text.substring(text.length() - (maxLength - ELLIPSIS.length()));
    }

    /**
     * The text cut to the length by dropping its end, an ellipsis last.
     */
    public static String truncateLast(String text, int maxLength) {
        if (text == null || text.length() <= maxLength || maxLength <= ELLIPSIS.length()) {
            return text;
        }
        return text.substring(0, maxLength - ELLIPSIS.length()) + ELLIPSIS;
    }

    /**
     * A type name without its type arguments: List&lt;String&gt; gives List.
     */
    public static String removeAngleBrackets(String text) {
        return text == null ? null : ANGLE_BRACKETS.matcher(text).replaceAll("");
    }

    public static String objectToString(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * The start of the line that the pattern matches, e.g. its indentation.
     */
    public static String countLeadingLength(String line, Pattern pattern) {
        if (line == null) {
            return "";
        }
        Matcher matcher = pattern.matcher(line);
        return matcher.lookingAt() ? matcher.group() : "";
    }

    public static int countHeadWhitespaceLength(String text) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        while (count < text.length() && Character.isWhitespace(text.charAt(count))) {
            count++;
        }
        return count;
    }

    /**
     * A count in short form: 999, 1.2k, 3.4w (ten thousands).
     */
    public static String convertShortNumber(long number) {
        if (number < 1000) {
            return String.valueOf(number);
        }
        if (number < 10000) {
            return String.format("%.1fk", number / 1000.0);
        }
        return String.format("%.1fw", number / 10000.0);
    }

    public static String upperFirstLetter(String text) {
        return capitalize(text);
    }

    public static String removeHtmlTags(String text) {
        return text == null ? null : HTML_TAG.matcher(text).replaceAll("");
    }

    /**
     * The text without characters outside the basic plane (emojis and other symbols).
     */
    public static String removeEmojis(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        text.codePoints().filter(cp -> Character.isBmpCodePoint(cp) && Character.getType(cp) != Character.SURROGATE)
                .forEach(result::appendCodePoint);
        return result.toString();
    }

    /**
     * The code re-indented so that its first line gets the indentation of the text it replaces,
     * the other lines keeping their place relative to the first.
     */
    public static String makeIndentationConsistent(String original, String code) {
        if (original == null || code == null) {
            return code;
        }
        String originalIndent = countLeadingLength(firstNonBlankLine(original), TAB_SPACE_PATTERN);
        String codeIndent = countLeadingLength(firstNonBlankLine(code), TAB_SPACE_PATTERN);
        if (originalIndent.equals(codeIndent)) {
            return code;
        }
        StringBuilder result = new StringBuilder();
        String[] lines = code.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.startsWith(codeIndent)) {
                line = originalIndent + line.substring(codeIndent.length());
            }
            result.append(line);
            if (i < lines.length - 1) {
                result.append('\n');
            }
        }
        return result.toString();
    }

    private static String firstNonBlankLine(String text) {
        for (String line : text.split("\n")) {
            if (isNotBlank(line)) {
                return line;
            }
        }
        return "";
    }
}
