// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.actionSystem;

import com.intellij.standin.ActionManagerImpl;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import java.awt.event.ActionEvent;

public interface ShortcutSet {
    Shortcut[] getShortcuts();

    /**
     * Binds the action's keystrokes on the component: a key press there goes to the host's keymap, which tries this
     * action among the others of the keystroke (see ActionManagerImpl.performShortcut).
     */
    static void bind(AnAction action, JComponent component) {
        for (Shortcut shortcut : action.getShortcutSet().getShortcuts()) {
            if (!(shortcut instanceof KeyboardShortcut)) continue;
            KeyStroke stroke = ((KeyboardShortcut) shortcut).getFirstKeyStroke();
            component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(stroke, action);
            component.getActionMap().put(action, new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    ActionManagerImpl.performShortcut(stroke, component, null);
                }
            });
        }
    }

    static void unbind(AnAction action, JComponent component) {
        for (Shortcut shortcut : action.getShortcutSet().getShortcuts()) {
            if (shortcut instanceof KeyboardShortcut) {
                component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(((KeyboardShortcut) shortcut).getFirstKeyStroke());
            }
        }
        component.getActionMap().remove(action);
    }
}
