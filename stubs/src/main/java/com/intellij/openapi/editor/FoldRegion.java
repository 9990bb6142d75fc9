// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor;

public interface FoldRegion extends RangeMarker {
    FoldRegion[] EMPTY_ARRAY = new FoldRegion[0];

    boolean isExpanded();

    void setExpanded(boolean expanded);

    boolean shouldNeverExpand();

    Editor getEditor();
}
