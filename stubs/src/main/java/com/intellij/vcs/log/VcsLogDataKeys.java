// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.vcs.log;

import com.intellij.openapi.actionSystem.DataKey;

public interface VcsLogDataKeys {
    DataKey<VcsLog> VCS_LOG = DataKey.create("Vcs.Log");
}
