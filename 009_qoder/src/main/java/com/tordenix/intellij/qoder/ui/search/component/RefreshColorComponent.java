/*
 * Implemented by components that recolour themselves from an editor colour scheme and a colour.
 */
package com.tordenix.intellij.qoder.ui.search.component;

import com.intellij.openapi.editor.colors.EditorColorsScheme;

import java.awt.Color;

public interface RefreshColorComponent {
    void refreshColor(EditorColorsScheme colorsScheme, Color color);
}
