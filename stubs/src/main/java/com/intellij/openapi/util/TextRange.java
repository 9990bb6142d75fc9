// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.util;

public class TextRange {
    public static final TextRange EMPTY_RANGE = new TextRange(0, 0);
    private final int startOffset;
    private final int endOffset;

    /**
     * No range check here: a negative start or a start past the end is kept, where the platform's
     * constructor checks for both.
     */
    public TextRange(int startOffset, int endOffset) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public static TextRange create(int startOffset, int endOffset) {
        return new TextRange(startOffset, endOffset);
    }

    public static TextRange from(int offset, int length) {
        return new TextRange(offset, offset + length);
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public int getLength() {
        return endOffset - startOffset;
    }

    public boolean isEmpty() {
        return startOffset >= endOffset;
    }

    public boolean contains(int offset) {
        return startOffset <= offset && offset < endOffset;
    }

    public boolean contains(TextRange range) {
        return startOffset <= range.startOffset && range.endOffset <= endOffset;
    }

    public boolean containsOffset(int offset) {
        return startOffset <= offset && offset <= endOffset;
    }

    public boolean intersects(TextRange range) {
        return startOffset <= range.endOffset && range.startOffset <= endOffset;
    }

    public boolean intersectsStrict(int startOffset, int endOffset) {
        return this.startOffset < endOffset && startOffset < this.endOffset;
    }

    public String substring(String text) {
        return text.substring(startOffset, endOffset);
    }

    public TextRange shiftRight(int delta) {
        return new TextRange(startOffset + delta, endOffset + delta);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextRange && ((TextRange) o).startOffset == startOffset && ((TextRange) o).endOffset == endOffset;
    }

    @Override
    public int hashCode() {
        return startOffset * 31 + endOffset;
    }

    @Override
    public String toString() {
        return "(" + startOffset + "," + endOffset + ")";
    }
}
