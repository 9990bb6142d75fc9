// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

/**
 * There is no equals or hashCode here, so two shortcuts with the same keystrokes are unequal,
 * unlike the platform class, which compares the keystrokes.
 */
public final class KeyboardShortcut extends Shortcut {
    private final KeyStroke firstKeyStroke;
    private final KeyStroke secondKeyStroke;

    public KeyboardShortcut(KeyStroke firstKeyStroke, KeyStroke secondKeyStroke) {
        this.firstKeyStroke = firstKeyStroke;
        this.secondKeyStroke = secondKeyStroke;
    }

    public KeyStroke getFirstKeyStroke() {
        return firstKeyStroke;
    }

    public KeyStroke getSecondKeyStroke() {
        return secondKeyStroke;
    }

    @Override
    public String toString() {
        return String.valueOf(firstKeyStroke) + (secondKeyStroke == null ? "" : ", " + secondKeyStroke);
    }
}
