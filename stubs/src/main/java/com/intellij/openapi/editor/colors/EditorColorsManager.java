// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.util.messages.Topic;

import javax.swing.UIManager;
import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

/** One scheme, taken from the Swing look and feel: its text colours and a monospaced font. */
public abstract class EditorColorsManager {
    public static final Topic<EditorColorsListener> TOPIC = new Topic<>("EditorColorsListener", EditorColorsListener.class);
    private static final EditorColorsManager INSTANCE = new EditorColorsManager() {
        private final EditorColorsScheme scheme = new Scheme();

        @Override
        public EditorColorsScheme getGlobalScheme() {
            return scheme;
        }
    };

    public static EditorColorsManager getInstance() {
        return INSTANCE;
    }

    public abstract EditorColorsScheme getGlobalScheme();

    /** A scheme: colours set on it, else the keys' defaults. */
    public static class Scheme implements EditorColorsScheme {
        private final Map<ColorKey, Color> colors = new HashMap<>();
        private FontPreferences font = new FontPreferences(Font.MONOSPACED, 13);

        @Override
        public String getName() {
            return "Default";
        }

        @Override
        public Color getDefaultBackground() {
            // The background comes from the Swing look and feel's TextArea colour, or white when
            // that is unset, where the platform reads it from the scheme's own text attributes.
            Color c = UIManager.getColor("TextArea.background");
            return c != null ? c : Color.WHITE;
        }

        @Override
        public Color getDefaultForeground() {
            Color c = UIManager.getColor("TextArea.foreground");
            return c != null ? c : Color.BLACK;
        }

        @Override
        public synchronized Color getColor(ColorKey key) {
            return colors.getOrDefault(key, key.getDefaultColor());
        }

        @Override
        public synchronized void setColor(ColorKey key, Color color) {
            colors.put(key, color);
        }

        @Override
        public TextAttributes getAttributes(TextAttributesKey key) {
            // Only the key's default attributes are returned; in the platform, attributes stored
            // in the scheme for a key take precedence over these defaults.
            return key.getDefaultAttributes();
        }

        @Override
        public Font getFont(EditorFontType key) {
            return new Font(getEditorFontName(), key.getStyle(), getEditorFontSize());
        }

        @Override
        public String getEditorFontName() {
            return font.getFontFamily();
        }

        @Override
        public int getEditorFontSize() {
            return font.getSize(font.getFontFamily());
        }

        @Override
        public FontPreferences getFontPreferences() {
            return font;
        }

        @Override
        public void setFontPreferences(FontPreferences preferences) {
            font = preferences;
        }
    }
}
