// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.diff.fragments;

import java.util.List;

public class LineFragmentImpl extends DiffFragmentImpl implements LineFragment {
    private final int startLine1;

    private final int endLine1;

    private final int startLine2;

    private final int endLine2;

    private final List<DiffFragment> innerFragments;

    public LineFragmentImpl(int startLine1, int endLine1, int startLine2, int endLine2,
                            int startOffset1, int endOffset1, int startOffset2, int endOffset2) {
        this(startLine1, endLine1, startLine2, endLine2, startOffset1, endOffset1, startOffset2, endOffset2, null);
    }

    public LineFragmentImpl(int startLine1, int endLine1, int startLine2, int endLine2,
                            int startOffset1, int endOffset1, int startOffset2, int endOffset2,
                            List<DiffFragment> innerFragments) {
        super(startOffset1, endOffset1, startOffset2, endOffset2);
        this.startLine1 = startLine1;
        this.endLine1 = endLine1;
        this.startLine2 = startLine2;
        this.endLine2 = endLine2;
        // Keeps the inner list exactly as given, whereas the platform's class drops it to null
        // when a single inner fragment covers the whole block.
        this.innerFragments = innerFragments;
    }

    @Override
    public int getStartLine1() {
        return startLine1;
    }

    @Override
    public int getEndLine1() {
        return endLine1;
    }

    @Override
    public int getStartLine2() {
        return startLine2;
    }

    @Override
    public int getEndLine2() {
        return endLine2;
    }

    @Override
    public List<DiffFragment> getInnerFragments() {
        return innerFragments;
    }

    @Override
    public String toString() {
        return "lines [" + startLine1 + ", " + endLine1 + ") - [" + startLine2 + ", " + endLine2 + ") " + super.toString();
    }
}
