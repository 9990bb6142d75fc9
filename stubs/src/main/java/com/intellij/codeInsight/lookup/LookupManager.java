// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.lookup;

import com.intellij.openapi.editor.Editor;

/** The completion popup of an editor; the stand-in host has no completion popup. */
public class LookupManager {
    public static Object getActiveLookup(Editor editor) {
        return null;
    }
}
