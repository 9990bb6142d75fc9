// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vcs.history.VcsRevisionNumber;

/** A file as it was in one revision. */
public interface ContentRevision {
    String getContent() throws VcsException;

    FilePath getFile();

    VcsRevisionNumber getRevisionNumber();
}
