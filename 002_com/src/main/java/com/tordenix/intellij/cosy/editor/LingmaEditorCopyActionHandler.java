/*
 * Wraps the editor's copy action. In the main editor, when the selection spans more than one line,
 * it stores the selection's file information in an application-wide cache key and then hands the
 * copy to the wrapped handler.
 */
package com.tordenix.intellij.cosy.editor;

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

public class LingmaEditorCopyActionHandler extends EditorActionHandler {

    private static final Logger log = Logger.getInstance(LingmaEditorCopyActionHandler.class);

    /**
     * When this is null, the recording still happens but no copy is carried out here.
     */
    private final EditorActionHandler originalHandler;

    public LingmaEditorCopyActionHandler(EditorActionHandler originalHandler) {
        this.originalHandler = originalHandler;
    }

    @Override
    public void doExecute(@NotNull Editor editor, @Nullable Caret caret, DataContext dataContext) {
        if (editor.getEditorKind().equals(EditorKind.MAIN_EDITOR)) {
            // Failures while reading the selection are only logged, so recording never stops the
            // copy that follows.
            try {
                SelectionModel selection = editor.getSelectionModel();
                if (selection.hasSelection()) {
                    ActiveFileInfo copyInfo = ActiveFileInfo.getFromEditor(editor);
                    if (needRecordCopy(copyInfo)) {
                        CosyCacheKeys.KEY_LAST_EDITOR_COPY.set(ApplicationManager.getApplication(), copyInfo);
                    }
                }
            } catch (Exception e) {
                log.warn("LingmaEditorCopyActionHandler executeWriteAction error", e);
            }
        }

        // Delegation runs for every editor kind, not only the main editor, so the copy behaviour
        // itself is unchanged.
        if (null != originalHandler) {
            originalHandler.execute(editor, caret, dataContext);
        }
    }

    /**
     * A record needs both lines present and an end past the start; a selection inside one line,
     * where start equals end, is skipped.
     */
    private boolean needRecordCopy(ActiveFileInfo copyInfo) {
        return null != copyInfo.getStatLine() && null != copyInfo.getEndLine()
                && copyInfo.getEndLine() > copyInfo.getStatLine();
    }
}
