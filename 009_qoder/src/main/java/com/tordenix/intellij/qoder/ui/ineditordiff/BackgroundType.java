package com.tordenix.intellij.qoder.ui.ineditordiff;

/**
 * How strongly a changed line is tinted: with the diff colour itself, or with its paler
 * (ignored) shade.
 */
public enum BackgroundType {
    DEFAULT,
    IGNORED
}
