package com.qoder.md.generator;

/**
 * A markdown document built by appending elements (text, headings, front matter, tables) in order.
 */
public class Markdown {
    private final StringBuilder text = new StringBuilder();

    public Markdown append(Object element) {
        text.append(element);
        return this;
    }

    public String toText() {
        return text.toString();
    }

    @Override
    public String toString() {
        return toText();
    }
}
