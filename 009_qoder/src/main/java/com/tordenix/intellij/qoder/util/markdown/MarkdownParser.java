/*
 * Contract for turning markdown text into an HTML string for display.
 */
package com.tordenix.intellij.qoder.util.markdown;

public interface MarkdownParser {
    String convert2Html(String markdown);
}
