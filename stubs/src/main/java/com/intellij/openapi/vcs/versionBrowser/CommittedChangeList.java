// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vcs.versionBrowser;

import com.intellij.openapi.vcs.changes.Change;

import java.util.Collection;
import java.util.Date;

/** The changes of one commit and what is recorded about it. */
public interface CommittedChangeList {
    String getName();

    String getComment();

    String getCommitterName();

    Date getCommitDate();

    Collection<Change> getChanges();
}
