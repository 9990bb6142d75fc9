package com.tordenix.intellij.cosy.ui.search.generate.input.actions;

import com.tordenix.intellij.cosy.ui.search.generate.input.ChatInputTextArea;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.util.SystemInfo;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;

/**
 * Copies the chat input's current selection to the system clipboard, bound to Cmd+C on macOS and
 * Ctrl+C elsewhere.
 */
public class CopyAction extends ChatInputBaseAction {
    public CopyAction(ChatInputTextArea chatInputTextArea) {
        super(chatInputTextArea, "Copy", "Copy selected text", AllIcons.Actions.Copy);
        int modifiers = SystemInfo.isMac ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
        KeyStroke copyKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, modifiers);
        // The shortcut is registered on the text area component, so it fires only while focus is
        // inside that component.
        registerCustomShortcutSet(new CustomShortcutSet(copyKeyStroke), chatInputTextArea);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        try {
            String selectedText = chatInputTextArea.getSelectedText();
            // Without a non-empty selection the clipboard is left as it was. Clipboard errors,
            // such as an unavailable system clipboard, are swallowed.
            if (selectedText != null && !selectedText.isEmpty()) {
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                StringSelection selection = new StringSelection(selectedText);
                clipboard.setContents(selection, selection);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        // Enabled whenever a selection exists; editability does not matter for copying.
        e.getPresentation().setEnabled(chatInputTextArea.getSelectedText() != null);
    }
}
