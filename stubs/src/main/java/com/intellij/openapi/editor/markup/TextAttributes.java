// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.markup;

import java.awt.Color;

/** Colours and font style of a piece of text. */
public class TextAttributes implements Cloneable {
    private Color foregroundColor;
    private Color backgroundColor;
    private Color effectColor;
    private EffectType effectType;
    private int fontType;

    public TextAttributes() {
    }

    public TextAttributes(Color foregroundColor, Color backgroundColor, Color effectColor, EffectType effectType, int fontType) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.effectColor = effectColor;
        this.effectType = effectType;
        this.fontType = fontType;
    }

    public Color getForegroundColor() {
        return foregroundColor;
    }

    public void setForegroundColor(Color color) {
        foregroundColor = color;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color color) {
        backgroundColor = color;
    }

    public Color getEffectColor() {
        return effectColor;
    }

    public EffectType getEffectType() {
        return effectType;
    }

    /**
     * Equality stays identity in this stub, which defines no equals, unlike the platform class,
     * which compares attributes by value.
     */
    @Override
    public TextAttributes clone() {
        return new TextAttributes(foregroundColor, backgroundColor, effectColor, effectType, fontType);
    }
}
