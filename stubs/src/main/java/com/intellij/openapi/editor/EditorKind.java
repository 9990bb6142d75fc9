// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor;

public enum EditorKind {
    UNTYPED, MAIN_EDITOR, DIFF, PREVIEW, CONSOLE
}
