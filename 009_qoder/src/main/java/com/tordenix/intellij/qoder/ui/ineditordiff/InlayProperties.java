package com.tordenix.intellij.qoder.ui.ineditordiff;

/**
 * Where a block inlay goes: above or below its line, and its priority among the line's inlays.
 */
public class InlayProperties {
    private boolean showAbove;

    private int priority;

    private boolean relatesToPrecedingText;

    public InlayProperties showAbove(boolean showAbove) {
        this.showAbove = showAbove;
        return this;
    }

    public InlayProperties priority(int priority) {
        this.priority = priority;
        return this;
    }

    public InlayProperties relatesToPrecedingText(boolean relatesToPrecedingText) {
        this.relatesToPrecedingText = relatesToPrecedingText;
        return this;
    }

    public boolean isShowAbove() {
        return showAbove;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isRelatesToPrecedingText() {
        return relatesToPrecedingText;
    }
}
