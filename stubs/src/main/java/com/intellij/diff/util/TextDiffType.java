// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.diff.util;

import com.intellij.openapi.editor.Editor;

import java.awt.Color;

/** The kind of a change and its colours. */
public interface TextDiffType {
    TextDiffType INSERTED = new Kind("Inserted", new Color(0xBEE6BE), new Color(0x2E4A2E));

    TextDiffType DELETED = new Kind("Deleted", new Color(0xF0C8C8), new Color(0x5A3232));

    TextDiffType MODIFIED = new Kind("Modified", new Color(0xBCCFF9), new Color(0x2E3F5C));

    String getName();

    Color getColor(Editor editor);

    Color getIgnoredColor(Editor editor);

    Color getMarkerColor(Editor editor);

    final class Kind implements TextDiffType {
        private final String name;

        private final Color light;

        private final Color dark;

        Kind(String name, Color light, Color dark) {
            this.name = name;
            this.light = light;
            this.dark = dark;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Color getColor(Editor editor) {
            // Ignores the editor, whereas the platform picks the colour from the editor's colour
            // scheme.
            return light;
        }

        @Override
        public Color getIgnoredColor(Editor editor) {
            // Blends halfway to white: 0xBEE6BE gives (222, 242, 222).
            return new Color((light.getRed() + 255) / 2, (light.getGreen() + 255) / 2, (light.getBlue() + 255) / 2);
        }

        @Override
        public Color getMarkerColor(Editor editor) {
            return dark;
        }
    }
}
