// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.vcs.log;

import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.List;

/** A commit with its message and changes. */
public interface VcsFullCommitDetails {
    Hash getId();

    List<Hash> getParents();

    VirtualFile getRoot();

    String getSubject();

    String getFullMessage();

    VcsUser getAuthor();

    long getCommitTime();

    Collection<Change> getChanges();
}
