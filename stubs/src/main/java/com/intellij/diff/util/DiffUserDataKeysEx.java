// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.diff.util;

import javax.swing.JComponent;

import com.intellij.openapi.util.Key;

public interface DiffUserDataKeysEx extends DiffUserDataKeys {
    Key<JComponent> BOTTOM_PANEL = Key.create("Diff.BottomPanel");
}
