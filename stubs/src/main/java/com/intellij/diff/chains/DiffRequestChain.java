// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.diff.chains;

import com.intellij.diff.requests.DiffRequest;
import com.intellij.openapi.util.UserDataHolder;

import java.util.List;

/** The diffs one window steps through. */
public interface DiffRequestChain extends UserDataHolder {
    List<DiffRequest> getRequests();
}
