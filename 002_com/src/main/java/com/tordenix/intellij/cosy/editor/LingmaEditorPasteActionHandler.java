/*
 * Routes paste actions while the plugin's tool window, found by Constants.PLUGIN_NAME, is visible,
 * and hands every other paste to the wrapped handler. In a RichTextPane, clipboard images or file
 * lists go to EditorFilePasteNotifier subscribers on the project message bus together with the
 * chat session type. Text is converted to "\n" line separators and inserted at the caret. Other
 * editors paste through EditorCopyPasteHelper. The pasted range is stored under
 * EditorEx.LAST_PASTED_REGION, and when the inherited myTransferable is null the system clipboard
 * is checked for a screenshot image.
 */
package com.tordenix.intellij.cosy.editor;

import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.cosy.ui.search.component.textpane.RichTextPane;
import com.tordenix.intellij.cosy.ui.search.generate.input.ChatInputTextArea;
import com.tordenix.intellij.qoder.ui.search.topic.EditorFilePasteNotifier;
import com.intellij.codeInsight.editorActions.TextBlockTransferable;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorCopyPasteHelper;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.editor.actions.BasePasteHandler;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.util.messages.MessageBus;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Collections;

import javax.swing.JComponent;

public class LingmaEditorPasteActionHandler extends BasePasteHandler {
    private static final Logger log = Logger.getInstance(LingmaEditorPasteActionHandler.class);
    /**
     * The handler this class wraps; it runs the paste when there is no project or the tool window
     * is not showing.
     */
    EditorActionHandler handler;

    public LingmaEditorPasteActionHandler(EditorActionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void executeWriteAction(Editor editor, Caret cCaret, DataContext dataContext) {
        Project project = editor.getProject();
        // The tool window lookup below needs a project, so a project-less editor falls back to the
        // wrapped handler.
        if (project == null) {
            handler.execute(editor, cCaret, dataContext);
            return;
        }

        ToolWindow toolWindow = ToolWindowManager.getInstance(editor.getProject()).getToolWindow(Constants.PLUGIN_NAME);
        // When the tool window is missing or hidden, control skips this block and reaches the
        // delegate call at the end.
        if (toolWindow != null && toolWindow.isVisible()) {
            String sessionType = null;
            TextRange newRange = null;
            JComponent component = editor.getContentComponent();
            // sessionType stays null unless the content component is the chat input, so
            // notifications from other editors carry a null session type.
            if (component instanceof ChatInputTextArea) {
                ChatInputTextArea inputTextArea = (ChatInputTextArea) component;
                sessionType = inputTextArea.getChatInputContext().getSessionType();
            }

            if (myTransferable != null) {
                if (editor.getComponent() instanceof RichTextPane) {
                    // Images and file lists are never inserted as text; subscribers decide what to
                    // do with them, and newRange stays null.
                    if ((myTransferable.isDataFlavorSupported(DataFlavor.imageFlavor) ||
                            myTransferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
                            && editor.getProject() != null) {
                        MessageBus messageBus = editor.getProject().getMessageBus();
                        EditorFilePasteNotifier publisher =
                                messageBus.syncPublisher(EditorFilePasteNotifier.EDITOR_PASTE_FILE_NOTIFICATION);
                        publisher.notifyPasteFile(myTransferable, sessionType);
                    } else {
                        String text = EditorModificationUtil.getStringContent(myTransferable);
                        if (text != null) {
                            final int length = text.length();
                            // isContentTooLarge comes from BasePasteHandler; oversized text aborts
                            // the paste with TooLargeContentException before anything is inserted.
                            if (isContentTooLarge(length)) {
                                throw new EditorCopyPasteHelper.TooLargeContentException(length);
                            } else {
                                CaretModel caretModel = editor.getCaretModel();
                                int startOffset = caretModel.getOffset();
                                // Normalizes separators so that, for example, "a\r\nb" becomes
                                // "a\nb" and the length used for newRange matches what is
                                // inserted.
                                text = TextBlockTransferable.convertLineSeparators(text, "\n", Collections.emptyList());

                                try {
                                    EditorModificationUtil.insertStringAtCaret(editor, text, false, true);
                                } catch (Exception e) {
                                    log.warn("insertStringAtCaret error" ,e);
                                }
                                // For example, caret 10 and a 5-character text give the range 10
                                // to 15.
                                newRange = new TextRange(startOffset, startOffset + text.length());
                            }
                        }
                    }
                } else {
                    TextRange[] ranges = EditorCopyPasteHelper.getInstance().pasteTransferable(editor, myTransferable);
                    // Only a single-range result is recorded; a multi-caret paste returns several
                    // ranges and leaves newRange null.
                    if (ranges != null && ranges.length == 1) {
                        newRange = ranges[0];
                    }
                }
            } else if (editor.getComponent() instanceof RichTextPane) {
                handleScreenShotImage(editor, sessionType);
            }

            // Stores null whenever no single text range was produced, such as after a file or
            // image paste.
            editor.putUserData(EditorEx.LAST_PASTED_REGION, newRange);
            return;
        }

        handler.execute(editor, cCaret, dataContext);
    }

    /**
     * Reads the system clipboard directly and reacts only to images, not file lists; without a
     * project it returns silently.
     */
    private void handleScreenShotImage(Editor editor, String sessionType) {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable transferable = clipboard.getContents(editor.getComponent());
        if (transferable != null && transferable.isDataFlavorSupported(DataFlavor.imageFlavor)) {
            if (editor.getProject() == null) {
                return;
            }
            MessageBus messageBus = editor.getProject().getMessageBus();
            EditorFilePasteNotifier publisher =
                    messageBus.syncPublisher(EditorFilePasteNotifier.EDITOR_PASTE_FILE_NOTIFICATION);
            publisher.notifyPasteFile(transferable, sessionType);
        }
    }
}
