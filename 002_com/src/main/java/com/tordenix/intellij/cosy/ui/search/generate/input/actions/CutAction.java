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
import javax.swing.text.Document;

import org.jetbrains.annotations.NotNull;

/**
 * Cuts the chat input's selection, bound to Cmd+X on macOS and Ctrl+X elsewhere: the text is put
 * on the system clipboard, then removed from the document.
 */
public class CutAction extends ChatInputBaseAction {
    public CutAction(ChatInputTextArea chatInputTextArea) {
        super(chatInputTextArea, "Cut", "Cut selected text", AllIcons.Actions.MenuCut);
        int modifiers = SystemInfo.isMac ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
        KeyStroke cutKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_X, modifiers);
        registerCustomShortcutSet(new CustomShortcutSet(cutKeyStroke), chatInputTextArea);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        try {
            String selectedText = chatInputTextArea.getSelectedText();
            if (selectedText != null && !selectedText.isEmpty()) {
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                StringSelection selection = new StringSelection(selectedText);
                clipboard.setContents(selection, selection);

                // Removal happens only after the clipboard write succeeds. If setContents throws,
                // the catch skips the removal and the text stays.
                Document doc = chatInputTextArea.getDocument();
                int selStart = chatInputTextArea.getSelectionStart();
                int selEnd = chatInputTextArea.getSelectionEnd();
                // Example: selection 4 to 9 removes 5 characters starting at offset 4.
                doc.remove(selStart, selEnd - selStart);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        // Unlike copy, cutting also needs the text area to be editable.
        e.getPresentation().setEnabled(chatInputTextArea.getSelectedText() != null && chatInputTextArea.isEditable());
    }
}
