// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.actionSystem.ShortcutSet;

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

    /** The shortcuts of the action registered under the id (plugin.xml's keyboard-shortcut); none for an unknown id. */
    public static ShortcutSet getActiveKeymapShortcuts(String actionId) {
        AnAction action = actionId == null ? null : ActionManager.getInstance().getAction(actionId);
        return action != null ? action.getShortcutSet() : new CustomShortcutSet(new Shortcut[0]);
    }
}
