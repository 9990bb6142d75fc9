// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.diff.fragments;

public class DiffFragmentImpl implements DiffFragment {
    private final int startOffset1;

    private final int endOffset1;

    private final int startOffset2;

    private final int endOffset2;

    public DiffFragmentImpl(int startOffset1, int endOffset1, int startOffset2, int endOffset2) {
        this.startOffset1 = startOffset1;
        this.endOffset1 = endOffset1;
        this.startOffset2 = startOffset2;
        this.endOffset2 = endOffset2;
    }

    @Override
    public int getStartOffset1() {
        return startOffset1;
    }

    @Override
    public int getEndOffset1() {
        return endOffset1;
    }

    @Override
    public int getStartOffset2() {
        return startOffset2;
    }

    @Override
    public int getEndOffset2() {
        return endOffset2;
    }

    @Override
    public String toString() {
        return "[" + startOffset1 + ", " + endOffset1 + ") - [" + startOffset2 + ", " + endOffset2 + ")";
    }
}
