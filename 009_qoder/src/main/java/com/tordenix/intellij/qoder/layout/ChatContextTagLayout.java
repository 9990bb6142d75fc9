package com.tordenix.intellij.qoder.layout;

/**
 * The wrapping layout of the chat context tags, each row at least minRowHeight high.
 */
public class ChatContextTagLayout extends WrapForKeywordLayout {
    private final int minRowHeight;

    public ChatContextTagLayout(int hgap, int vgap, int minRowHeight) {
        super(hgap, vgap);
        this.minRowHeight = minRowHeight;
    }

    @Override
    protected int getMinRowHeight() {
        return minRowHeight;
    }
}
