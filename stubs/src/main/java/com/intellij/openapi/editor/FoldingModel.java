// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor;

/** Folded regions; this host folds nothing. */
public interface FoldingModel {
    FoldRegion[] getAllFoldRegions();

    void runBatchFoldingOperation(Runnable operation);
}
