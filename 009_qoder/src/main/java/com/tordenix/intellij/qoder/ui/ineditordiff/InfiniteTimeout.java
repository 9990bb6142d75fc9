package com.tordenix.intellij.qoder.ui.ineditordiff;

/**
 * A timeout that never ends, so a diff runs to its end.
 */
public class InfiniteTimeout implements ITimeout {

    public static final InfiniteTimeout instance = new InfiniteTimeout();

    @Override
    public boolean isValid() {
        return true;
    }
}
