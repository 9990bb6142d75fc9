/*
 * Wraps a String array as an ISequence of lines, keeping the array itself, so later writes to it
 * show through.
 */
package com.tordenix.intellij.qoder.ui.ineditordiff;

public class LinesSequence implements ISequence {
    String lines[];
    public LinesSequence(String[] lines) {
        this.lines = lines;
    }

    @Override
    public int length() {
        return lines.length;
    }

    @Override
    public String getElement(int index) {
        return lines[index];
    }
}
