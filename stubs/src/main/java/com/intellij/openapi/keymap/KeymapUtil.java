// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.KeyStroke;

public class KeymapUtil {
    private KeymapUtil() {
    }

    /** The shortcuts' keys as text, such as "Ctrl+Enter", joined with " or ". */
    public static String getShortcutsText(Shortcut[] shortcuts) {
        List<String> texts = new ArrayList<>();
        for (Shortcut s : shortcuts) {
            if (s instanceof KeyboardShortcut) texts.add(getKeystrokeText(((KeyboardShortcut) s).getFirstKeyStroke()));
        }
        return String.join(" or ", texts);
    }

    public static String getKeystrokeText(KeyStroke stroke) {
        String modifiers = KeyEvent.getModifiersExText(stroke.getModifiers());
        String key = KeyEvent.getKeyText(stroke.getKeyCode());
        return modifiers.isEmpty() ? key : modifiers + "+" + key;
    }
}
