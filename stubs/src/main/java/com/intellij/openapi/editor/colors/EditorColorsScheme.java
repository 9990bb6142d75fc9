// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;
import java.awt.Font;

public interface EditorColorsScheme {
    String getName();

    Color getDefaultBackground();

    Color getDefaultForeground();

    Color getColor(ColorKey key);

    void setColor(ColorKey key, Color color);

    TextAttributes getAttributes(TextAttributesKey key);

    Font getFont(EditorFontType key);

    String getEditorFontName();

    int getEditorFontSize();

    FontPreferences getFontPreferences();

    void setFontPreferences(FontPreferences preferences);
}
