/*
 * Captures, once at class initialization, the keystrokes the active keymap binds to the editor's
 * caret up and down actions, plus their key codes. It also builds a combined code set that adds
 * Page Up and Page Down, and holds the default accept and cancel labels.
 */
package com.tordenix.intellij.qoder.constants;

import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.keymap.KeymapUtil;

import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;

public class ShortcutConstants {
    public static final Set<KeyStroke> UP_SHORTCUTS = getShortcuts("EditorUp");
    public static final Set<KeyStroke> DOWN_SHORTCUTS = getShortcuts("EditorDown");

    public static final Set<Integer> UP_KEYCODES = UP_SHORTCUTS.stream()
        .map(KeyStroke::getKeyCode)
        .collect(Collectors.toSet());
    public static final Set<Integer> DOWN_KEYCODES = DOWN_SHORTCUTS.stream()
        .map(KeyStroke::getKeyCode)
        .collect(Collectors.toSet());
    /**
     * Must stay below UP_KEYCODES and DOWN_KEYCODES: static fields initialize in textual order, so
     * moving it up would pass null to addAll.
     */
    public static final Set<Integer> UP_DOWN_RELATED_KEYCODES = getUpDownKeyCodes();

    public static final String DEFAULT_ACCEPT_TEXT = "Tab";
    public static final String DEFAULT_CANCEL_TEXT = "Esc";

    @NotNull
    private static Set<KeyStroke> getShortcuts(@NotNull String actionId) {
        Set<KeyStroke> result = new HashSet<>();
        // Only keyboard shortcuts count, and only their first keystroke, so mouse bindings are
        // skipped and a two-stroke chord contributes just its first key; an unbound action yields
        // an empty set.
        for (Shortcut shortcut : KeymapUtil.getActiveKeymapShortcuts(actionId).getShortcuts()) {
            if (shortcut instanceof KeyboardShortcut) {
                KeyboardShortcut keyboardShortcut = (KeyboardShortcut) shortcut;
                result.add(keyboardShortcut.getFirstKeyStroke());
            }
        }
        return result;
    }

    private static Set<Integer> getUpDownKeyCodes() {
        Set<Integer> result = new HashSet<>();
        result.addAll(UP_KEYCODES);
        result.addAll(DOWN_KEYCODES);
        // PgUp and PgDown should be included
        result.add(KeyEvent.VK_PAGE_UP);
        result.add(KeyEvent.VK_PAGE_DOWN);

        return result;
    }
}
