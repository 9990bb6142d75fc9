// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.colors;

import java.awt.Font;

public enum EditorFontType {
    PLAIN(Font.PLAIN), BOLD(Font.BOLD), ITALIC(Font.ITALIC), BOLD_ITALIC(Font.BOLD | Font.ITALIC);

    private final int style;

    EditorFontType(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }
}
