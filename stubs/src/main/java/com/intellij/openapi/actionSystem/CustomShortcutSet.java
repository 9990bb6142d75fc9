// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

public final class CustomShortcutSet implements ShortcutSet {
    public static final CustomShortcutSet EMPTY = new CustomShortcutSet(new Shortcut[0]);
    private final Shortcut[] shortcuts;

    public CustomShortcutSet(Shortcut... shortcuts) {
        this.shortcuts = shortcuts;
    }

    public CustomShortcutSet(KeyStroke... keyStrokes) {
        shortcuts = new Shortcut[keyStrokes.length];
        for (int i = 0; i < keyStrokes.length; i++) shortcuts[i] = new KeyboardShortcut(keyStrokes[i], null);
    }

    /**
     * There is no check here, so a string that KeyStroke.getKeyStroke cannot parse leaves a null
     * keystroke in the set.
     */
    public static CustomShortcutSet fromString(String... keyStrokes) {
        KeyStroke[] strokes = new KeyStroke[keyStrokes.length];
        for (int i = 0; i < keyStrokes.length; i++) strokes[i] = KeyStroke.getKeyStroke(keyStrokes[i]);
        return new CustomShortcutSet(strokes);
    }

    @Override
    public Shortcut[] getShortcuts() {
        return shortcuts;
    }
}
