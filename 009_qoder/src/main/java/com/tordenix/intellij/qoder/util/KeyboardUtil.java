package com.tordenix.intellij.qoder.util;

import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.keymap.KeymapUtil;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The keys of the user's keymap, and a record of the keys held while typing.
 */
public class KeyboardUtil {

    private KeyboardUtil() {
    }

    /**
     * The action's first shortcut as text, or an empty string.
     */
    public static String getShortcutText(String actionId) {
        return KeymapUtil.getShortcutsText(shortcuts(actionId));
    }

    /**
     * The action's first shortcut as text, or defaultText when it has none.
     */
    public static String getShortcutText(String actionId, String defaultText) {
        String text = getShortcutText(actionId);
        return text == null || text.isEmpty() ? defaultText : text;
    }

    /**
     * The key code of the action's first keyboard shortcut, or -1.
     */
    public static int getShortcutKeyCode(String actionId) {
        for (Shortcut shortcut : shortcuts(actionId)) {
            if (shortcut instanceof KeyboardShortcut) {
                return ((KeyboardShortcut) shortcut).getFirstKeyStroke().getKeyCode();
            }
        }
        return -1;
    }

    /**
     * The keys pressed since the record was last cleared, e.g. to tell a paste from typing.
     */
    public static class KeyboardTypingRecord {

        private final Set<Integer> keyCodes = new LinkedHashSet<>();

        public synchronized void record(int keyCode) {
            keyCodes.add(keyCode);
        }

        public synchronized boolean contains(int keyCode) {
            return keyCodes.contains(keyCode);
        }

        public synchronized boolean containsAny(int... codes) {
            for (int code : codes) {
                if (keyCodes.contains(code)) {
                    return true;
                }
            }
            return false;
        }

        public synchronized void clear() {
            keyCodes.clear();
        }
    }

    private static Shortcut[] shortcuts(String actionId) {
        AnAction action = ActionManager.getInstance().getAction(actionId);
        return action == null ? new Shortcut[0] : action.getShortcutSet().getShortcuts();
    }
}
