// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.EditorKind;

public class MarkupEditorFilterFactory {
    public static MarkupEditorFilter createIsNotDiffFilter() {
        return editor -> editor.getEditorKind() != EditorKind.DIFF;
    }
}
