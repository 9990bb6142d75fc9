// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;

/** Named text attributes of the editor, with their defaults. */
public final class TextAttributesKey {
    private final String externalName;
    private final TextAttributes defaultAttributes;

    private TextAttributesKey(String externalName, TextAttributes defaultAttributes) {
        this.externalName = externalName;
        this.defaultAttributes = defaultAttributes;
    }

    public static TextAttributesKey createTextAttributesKey(String externalName, TextAttributes defaultAttributes) {
        return new TextAttributesKey(externalName, defaultAttributes);
    }

    public static TextAttributesKey createTextAttributesKey(String externalName) {
        return new TextAttributesKey(externalName, new TextAttributes());
    }

    public String getExternalName() {
        return externalName;
    }

    public TextAttributes getDefaultAttributes() {
        return defaultAttributes;
    }

    @Override
    public String toString() {
        return externalName;
    }
}
