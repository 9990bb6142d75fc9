/*
 * Wraps the editor copy action so that, before copying, a multi-line selection in a main editor is
 * stored application-wide under the last-copy cache key. The stored ActiveFileInfo is built from
 * the editor, and then the wrapped handler performs the copy itself.
 */
package com.tordenix.intellij.qoder.editor;

import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.ui.search.model.ActiveFileInfo;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class QoderEditorCopyActionHandler extends EditorActionHandler {
    private static final Logger log = Logger.getInstance(QoderEditorCopyActionHandler.class);

    private final EditorActionHandler originalHandler;

    public QoderEditorCopyActionHandler(EditorActionHandler originalHandler) {
        this.originalHandler = originalHandler;
    }

    @Override
    public void doExecute(@NotNull Editor editor, @Nullable Caret caret, DataContext dataContext) {
        // Only main editors record a copy; consoles, diff views and other editor kinds just copy.
        if (editor.getEditorKind().equals(EditorKind.MAIN_EDITOR)) {
            try {
                SelectionModel selection = editor.getSelectionModel();
                if (selection.hasSelection()) {
                    ActiveFileInfo copyInfo = ActiveFileInfo.getFromEditor(editor);
                    if (needRecordCopy(copyInfo)) {
                        CosyCacheKeys.KEY_LAST_EDITOR_COPY.set(ApplicationManager.getApplication(), copyInfo);
                    }
                }
            } catch (Exception e) {
                // Recording failures are logged and swallowed so that the copy below still runs.
                log.warn("LingmaEditorCopyActionHandler executeWriteAction error", e);
            }
        }
        // Delegation happens whatever the recording outcome; with a null original handler, this
        // handler copies nothing.
        if (null != originalHandler) {
            originalHandler.execute(editor, caret, dataContext);
        }
    }

    /**
     * Needs both line numbers and a span of more than one line: start 3 and end 5 records, while
     * start 4 and end 4 does not.
     */
    private boolean needRecordCopy(ActiveFileInfo copyInfo) {
        return null != copyInfo.getStatLine()
            && null != copyInfo.getEndLine()
            && copyInfo.getEndLine() > copyInfo.getStatLine();
    }
}
