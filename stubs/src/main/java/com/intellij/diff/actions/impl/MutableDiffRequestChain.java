// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.diff.actions.impl;

import com.intellij.diff.chains.DiffRequestChain;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.Collections;
import java.util.List;

/** A chain of one diff between two contents. */
public class MutableDiffRequestChain extends UserDataHolderBase implements DiffRequestChain {
    private final DiffContent content1;
    private final DiffContent content2;

    public MutableDiffRequestChain(DiffContent content1, DiffContent content2) {
        this.content1 = content1;
        this.content2 = content2;
    }

    @Override
    public List<DiffRequest> getRequests() {
        return Collections.singletonList(new SimpleDiffRequest(null, content1, content2, null, null));
    }
}
