// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor;

public enum ScrollType {
    RELATIVE, CENTER, MAKE_VISIBLE, CENTER_UP, CENTER_DOWN
}
