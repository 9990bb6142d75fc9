// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vcs;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.vcs.changes.Change;

public interface VcsDataKeys {
    DataKey<Change[]> CHANGES = DataKey.create("vcs.Changes");
    DataKey<Change[]> SELECTED_CHANGES = DataKey.create("ChangeListView.SelectedChange");
}
