/*
 * Pastes into the chat input, bound to Cmd+V on macOS and Ctrl+V elsewhere, choosing a path by
 * what the system clipboard holds. A file list, checked first, goes through the IDE's paste
 * transferable provider. An image comes next. Both are published on the project message bus with
 * the session type, for subscribers to turn into tags. Plain text is capped, given "\n" line
 * endings and inserted at the caret, replacing any selection. update shows the action only when
 * one of these flavors has usable content.
 */
package com.tordenix.intellij.cosy.ui.search.generate.input.actions;

import com.tordenix.intellij.cosy.ui.search.generate.input.ChatInputTextArea;
import com.tordenix.intellij.qoder.ui.search.topic.EditorFilePasteNotifier;
import com.intellij.codeInsight.editorActions.TextBlockTransferable;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.util.Producer;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;

import javax.swing.KeyStroke;
import javax.swing.text.Document;

import org.jetbrains.annotations.NotNull;

public class PasteAction extends ChatInputBaseAction {
    public PasteAction(ChatInputTextArea chatInputTextArea) {
        super(chatInputTextArea, "Paste", "Paste from clipboard", AllIcons.Actions.MenuPaste);
        int modifiers = SystemInfo.isMac ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
        KeyStroke pasteKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_V, modifiers);
        registerCustomShortcutSet(new CustomShortcutSet(pasteKeyStroke), chatInputTextArea);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        Project project = anActionEvent.getProject();
        // Without a project, nothing is pasted, not even plain text, since the message-bus
        // branches need one.
        if (project == null) {
            return;
        }
        try {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            if (clipboard.isDataFlavorAvailable(DataFlavor.javaFileListFlavor)) {
                // For file lists, the transferable comes from the IDE's paste provider in the
                // event's data context rather than straight from the clipboard.
                Producer<Transferable> producer = com.intellij.openapi.editor.actions.PasteAction.TRANSFERABLE_PROVIDER.getData(anActionEvent.getDataContext());
                Transferable myTransferable = EditorModificationUtil.getContentsToPasteToEditor(producer);
                if (myTransferable != null) {
                    // 如果是文件，则触发文件 tag
                    project.getMessageBus().syncPublisher(EditorFilePasteNotifier.EDITOR_PASTE_FILE_NOTIFICATION).notifyPasteFile(myTransferable, sessionType);
                }
            } else if (clipboard.isDataFlavorAvailable(DataFlavor.imageFlavor)) {
                // The clipboard is queried again and the image flavor rechecked, because contents
                // may change between the availability check and the read.
                Transferable transferable = clipboard.getContents(chatInputTextArea);
                if (transferable != null && transferable.isDataFlavorSupported(DataFlavor.imageFlavor)) {
                    // 处理粘贴的图片
                    project.getMessageBus().syncPublisher(EditorFilePasteNotifier.EDITOR_PASTE_FILE_NOTIFICATION).notifyPasteFile(transferable, sessionType);
                }
            } else {
                String text = (String) clipboard.getData(DataFlavor.stringFlavor);
                if (text == null || text.isEmpty()) {
                    return;
                }
                int textLength = text.length();
                // Text is capped at 100000 characters; for example, a 150000-character paste keeps
                // only the first 100000.
                if (textLength > 100000) {
                    text = text.substring(0, 100000);
                }
                String normalizedText = TextBlockTransferable.convertLineSeparators(text, "\n", Collections.emptyList());

                // 插入到文本区域
                Document doc = chatInputTextArea.getDocument();
                int pos = chatInputTextArea.getCaretPosition();
                int selStart = chatInputTextArea.getSelectionStart();
                int selEnd = chatInputTextArea.getSelectionEnd();
                // With a selection, the selected range is removed and the insert point moves to
                // its start. Example: selection 4 to 9 with caret at 9 removes 5 characters and
                // inserts at 4.
                if (selStart != selEnd) {
                    doc.remove(selStart, selEnd - selStart);
                    pos = selStart;
                }
                doc.insertString(pos, normalizedText, null);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        try {
            // && binds tighter than ||, so the non-empty string test applies only to the string
            // flavor. Files or an image alone are enough to enable the action.
            boolean isPastable = clipboard.isDataFlavorAvailable(DataFlavor.javaFileListFlavor) ||
                    clipboard.isDataFlavorAvailable(DataFlavor.imageFlavor) ||
                    clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor) &&
                            clipboard.getData(DataFlavor.stringFlavor) != null &&
                            !clipboard.getData(DataFlavor.stringFlavor).toString().isEmpty();

            e.getPresentation().setEnabledAndVisible(isPastable);
        } catch (Exception ignore) {
            // Any failure while probing the clipboard hides and disables the action.
            e.getPresentation().setEnabledAndVisible(false);
        }
    }
}
