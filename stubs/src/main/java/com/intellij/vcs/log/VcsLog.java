// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.vcs.log;

import java.util.List;

/** The commit log view: what the user has selected in it. */
public interface VcsLog {
    List<VcsFullCommitDetails> getSelectedDetails();
}
