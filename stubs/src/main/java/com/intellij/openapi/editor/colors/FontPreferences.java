// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.colors;

/** The editor font: family and size. */
public class FontPreferences {
    private final String fontFamily;
    private final int size;

    public FontPreferences(String fontFamily, int size) {
        this.fontFamily = fontFamily;
        this.size = size;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public int getSize(String fontFamily) {
        return size;
    }
}
