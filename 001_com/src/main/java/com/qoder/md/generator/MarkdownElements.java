/*
 * Static helpers that turn caller text into markdown block strings for a Markdown; the text is
 * inserted as given, with nothing escaped.
 */
package com.qoder.md.generator;

/**
 * Markdown elements as text; each block element ends with a line break.
 */
public final class MarkdownElements {
    public static final String LINE_SEPARATOR = "\n";

    private MarkdownElements() {
    }

    public static String h2(String text) {
        return "## " + text + LINE_SEPARATOR;
    }

    public static String h3(String text) {
        return "### " + text + LINE_SEPARATOR;
    }

    /**
     * The second break leaves a blank line, so the next appended block starts a new paragraph.
     */
    public static String paragraph(String text) {
        return text + LINE_SEPARATOR + LINE_SEPARATOR;
    }

    public static String codeBlock(String code, String language) {
        // A break is always added after the code, so a code string that already ends with one
        // leaves a blank line before the closing fence.
        return "```" + language + LINE_SEPARATOR + code + LINE_SEPARATOR + "```" + LINE_SEPARATOR;
    }
}
