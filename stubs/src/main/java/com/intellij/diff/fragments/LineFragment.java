// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.diff.fragments;

import java.util.List;

/** A changed block of lines (end exclusive), with its offsets and the changed words inside it. */
public interface LineFragment extends DiffFragment {
    int getStartLine1();

    int getEndLine1();

    int getStartLine2();

    int getEndLine2();

    /** Offsets relative to the block's start; null when the words were not compared. */
    List<DiffFragment> getInnerFragments();
}
