/*
 * Handles paste in an editor, handing it to the wrapped handler unless the editor has a project
 * whose plugin tool window is visible. When it takes over, a rich text pane either sends image or
 * file content to subscribers on the project message bus, or inserts plain text with line breaks
 * converted to \n. Other editors paste through the platform helper. Each custom path ends by
 * storing the single pasted range, or null, as the editor's last pasted region.
 */
package com.tordenix.intellij.qoder.editor;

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
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Collections;

import javax.swing.JComponent;

/**
 * 自定义 的 PasteHandler
 * */
public class QoderEditorPasteActionHandler extends BasePasteHandler {

    private static final Logger log = Logger.getInstance(QoderEditorPasteActionHandler.class);
    /**
     * The wrapped handler. It receives every paste made with no project, or with the plugin tool
     * window absent or hidden.
     */
    EditorActionHandler handler;

    public QoderEditorPasteActionHandler(EditorActionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void executeWriteAction(Editor editor, Caret caret, DataContext dataContext) {
        // Both fallbacks return before any custom step, so the rest of the method runs only with a
        // project and a visible tool window.
        if (editor.getProject() != null) {
            ToolWindow toolWindow = ToolWindowManager.getInstance(editor.getProject()).getToolWindow(Constants.PLUGIN_NAME);
            if (toolWindow == null || !toolWindow.isVisible()) {
                handler.execute(editor, caret, dataContext);
                return;
            }
        } else {
            handler.execute(editor, caret, dataContext);
            return;
        }
        TextRange range = null;
        JComponent contentComponent = editor.getContentComponent();
        // Stays null unless the content component is a chat input area, so notifications from
        // other editors carry a null session type.
        String sessionType = null;
        if (contentComponent instanceof ChatInputTextArea) {
            ChatInputTextArea textArea = (ChatInputTextArea) contentComponent;
            sessionType = textArea.getChatInputContext().getSessionType();
        }
        // myTransferable is inherited from BasePasteHandler. When it is null, only a rich text
        // pane goes on to read the system clipboard, and other editors paste nothing.
        if (myTransferable != null) {
            if (editor.getComponent() instanceof RichTextPane) {
                // Images and file lists are not inserted as text. Subscribers of the file-paste
                // topic get the transferable and the session type, and the pasted region stays
                // null.
                if ((myTransferable.isDataFlavorSupported(DataFlavor.imageFlavor) // java.awt.Image
                        || myTransferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
                        && editor.getProject() != null
                ) {
                    EditorFilePasteNotifier publisher = editor.getProject().getMessageBus()
                            .syncPublisher(EditorFilePasteNotifier.EDITOR_PASTE_FILE_NOTIFICATION);

                    publisher.notifyPasteFile(myTransferable, sessionType);
                } else {
                    // 只粘贴文本，清除富文本粘贴
                    String text = EditorModificationUtil.getStringContent(myTransferable);

                    if (text != null) {
                        int textLength = text.length();

                        // Oversized text aborts the paste with the platform's too-large exception
                        // before anything is inserted.
                        if (BasePasteHandler.isContentTooLarge(textLength)) {
                            throw new EditorCopyPasteHelper.TooLargeContentException(textLength);
                        }

                        CaretModel caretModel = editor.getCaretModel();
                        // The offset is read before insertion so the recorded range starts where
                        // the text begins. For example, caret 10 and 5 characters of text give the
                        // range 10 to 15.
                        int caretOffset = caretModel.getOffset();
                        final String deducedSeparator = "\n";
                        String normalizedText =
                                TextBlockTransferable.convertLineSeparators(text, deducedSeparator, Collections.emptyList());

                        try {
                            // The arguments false and true mean overwrite mode is not applied and
                            // the caret moves past the text. A failure here is only logged, and
                            // the range is still recorded.
                            EditorModificationUtil.insertStringAtCaret(editor, normalizedText, false, true);

                        } catch (Exception e) {
                            log.warn("insertStringAtCaret error", e);
                        }
                        range = new TextRange(caretOffset, caretOffset + text.length());
                    }
                }
            } else {
                TextRange[] ranges = EditorCopyPasteHelper.getInstance().pasteTransferable(editor, myTransferable);
                // Editors other than a rich text pane paste through the platform helper. A
                // multi-caret paste returns several ranges, and only a single-range paste is
                // recorded; otherwise the region stays null.
                if (null != ranges && ranges.length == 1) {
                    range = ranges[0];
                }
            }
        } else if (editor.getComponent() instanceof RichTextPane) {
            handleScreenShotImage(editor, sessionType);
        }
        // Written on every custom path, so a null here clears any region left by an earlier paste.
        editor.putUserData(EditorEx.LAST_PASTED_REGION, range);
    }

    /**
     * Reads the system clipboard directly for the case with no transferable. It notifies only for
     * image content, and file lists are ignored here.
     */
    private void handleScreenShotImage(Editor editor, String sessionType) {
        Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable transferable = systemClipboard.getContents(editor.getComponent());
        if (transferable != null
                && transferable.isDataFlavorSupported(DataFlavor.imageFlavor)
                && editor.getProject() != null
        ) {
            EditorFilePasteNotifier publisher = editor.getProject().getMessageBus()
                    .syncPublisher(EditorFilePasteNotifier.EDITOR_PASTE_FILE_NOTIFICATION);
            publisher.notifyPasteFile(transferable, sessionType);
        }
    }
}
