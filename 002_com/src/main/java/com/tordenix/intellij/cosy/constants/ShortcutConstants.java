/*
 * Reads the keystrokes bound to the editor's up and down caret actions from the active keymap
 * once, when the class loads. It reduces them to key-code sets, and adds page up and page down to
 * a combined set that callers can test key events against.
 */
package com.tordenix.intellij.cosy.constants;

import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.keymap.KeymapUtil;

import java.awt.AWTKeyStroke;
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
            .map(AWTKeyStroke::getKeyCode)
            .collect(Collectors.toSet());
    public static final Set<Integer> DOWN_KEYCODES = DOWN_SHORTCUTS.stream()
            .map(AWTKeyStroke::getKeyCode)
            .collect(Collectors.toSet());

    /**
     * Must stay below UP_KEYCODES and DOWN_KEYCODES, because static fields initialize in textual
     * order and getUpDownKeyCodes reads both; placed earlier, it would see null.
     */
    public static final Set<Integer> UP_DOWN_RELATED_KEYCODES = getUpDownKeyCodes();
    public final static String DEFAULT_ACCEPT_TEXT = "Tab";
    public final static String DEFAULT_CANCEL_TEXT = "Esc";

    /**
     * 获取 actionId 绑定的快捷键
     *
     * @param actionId 动作 Id
     */
    @NotNull
    private static Set<KeyStroke> getShortcuts(@NotNull final String actionId) {
        final Set<KeyStroke> result = new HashSet<>();
        // Non-keyboard shortcuts, such as mouse ones, are skipped, so an action with no keyboard
        // binding yields an empty set.
        for (final Shortcut shortcut : KeymapUtil.getActiveKeymapShortcuts(actionId).getShortcuts()) {
            if (shortcut instanceof final KeyboardShortcut keyboardShortcut) {
                // 只取键盘快捷键的第一个按键
                result.add(keyboardShortcut.getFirstKeyStroke());
            }
        }
        return result;
    }

    /**
     * A key bound to both directions appears only once, since the result is a set.
     */
    private static Set<Integer> getUpDownKeyCodes() {
        Set<Integer> result = new HashSet<>();
        result.addAll(UP_KEYCODES);
        result.addAll(DOWN_KEYCODES);
        // page up
        result.add(KeyEvent.VK_PAGE_UP);
        // page down
        result.add(KeyEvent.VK_PAGE_DOWN);
        return result;
    }
}
