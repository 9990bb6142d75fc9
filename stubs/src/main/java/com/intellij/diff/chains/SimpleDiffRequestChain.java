// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.diff.chains;

import com.intellij.diff.requests.DiffRequest;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.Collections;
import java.util.List;

public class SimpleDiffRequestChain extends UserDataHolderBase implements DiffRequestChain {
    private final List<DiffRequest> requests;

    public SimpleDiffRequestChain(DiffRequest request) {
        this.requests = Collections.singletonList(request);
    }

    @Override
    public List<DiffRequest> getRequests() {
        return requests;
    }
}
