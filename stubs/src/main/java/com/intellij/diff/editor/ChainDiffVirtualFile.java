// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.diff.editor;

import com.intellij.diff.chains.DiffRequestChain;
import com.intellij.testFramework.LightVirtualFile;

/** A diff opened in an editor tab: a file in memory that holds its chain (see DiffEditorProvider). */
public class ChainDiffVirtualFile extends LightVirtualFile {
    private final DiffRequestChain chain;

    public ChainDiffVirtualFile(DiffRequestChain chain, String name) {
        super(name);
        this.chain = chain;
    }

    public DiffRequestChain getChain() {
        return chain;
    }
}
