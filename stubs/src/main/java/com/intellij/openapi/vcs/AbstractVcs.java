// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vcs;

import com.intellij.openapi.vcs.history.VcsRevisionNumber;

/** A version control system the project uses. */
public abstract class AbstractVcs {
    public abstract String getName();

    public abstract VcsRevisionNumber parseRevisionNumber(String revisionNumberString) throws VcsException;
}
