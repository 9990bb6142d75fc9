// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.hint;

import com.intellij.openapi.editor.Editor;

import java.awt.Color;

public class EditorFragmentComponent {
    /** The background of a piece of the editor shown elsewhere: the editor's own. */
    public static Color getBackgroundColor(Editor editor, boolean useCaretRowBackground) {
        return editor.getColorsScheme().getDefaultBackground();
    }
}
