// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.diff;

/** How a diff window opens. */
public class DiffDialogHints {
    public static final DiffDialogHints DEFAULT = new DiffDialogHints();
}
