/*
 * Builds key strokes and turns them, and the keyboard shortcuts bound to actions, into display
 * text through the IDE's keymap utilities. getShortcutTextList resolves the action by id and
 * formats each of its keyboard bindings.
 */
package com.tordenix.intellij.qoder.util;

import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.keymap.KeymapUtil;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.KeyStroke;

/**
 * Key strokes and their text as the user's keymap shows them.
 */
public class CosyKeymapUtil {

    private CosyKeymapUtil() {
    }

    public static KeyStroke getKeyStroke(int keyCode, int... modifiers) {
        int mask = 0;
        // ORs the masks together, so CTRL_DOWN_MASK and SHIFT_DOWN_MASK become one mask; passing
        // no modifiers gives 0, a plain key.
        for (int modifier : modifiers) {
            mask |= modifier;
        }
        return KeyStroke.getKeyStroke(keyCode, mask);
    }

    public static String getKeyStrokeShortcutText(KeyStroke keyStroke) {
        return keyStroke == null ? "" : KeymapUtil.getKeystrokeText(keyStroke);
    }

    public static String getEscKeyText() {
        return getKeyStrokeShortcutText(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
    }

    /**
     * The text of each keyboard shortcut of the action.
     */
    public static List<String> getShortcutTextList(String actionId) {
        List<String> texts = new ArrayList<>();
        // Mouse and other non-keyboard shortcuts are skipped, and only the first stroke of a
        // two-stroke binding is shown. An unknown action id yields an empty list.
        for (Shortcut shortcut : shortcuts(actionId)) {
            if (shortcut instanceof KeyboardShortcut) {
                texts.add(getKeyStrokeShortcutText(((KeyboardShortcut) shortcut).getFirstKeyStroke()));
            }
        }
        return texts;
    }

    private static Shortcut[] shortcuts(String actionId) {
        AnAction action = ActionManager.getInstance().getAction(actionId);
        return action == null ? new Shortcut[0] : action.getShortcutSet().getShortcuts();
    }
}
