/*
 * Handles a trigger_edit message by starting an automatic inline edit at the end of the caret's
 * line in the project's selected editor, on the EDT.
 */
package com.tordenix.intellij.qoder.editor.action;

import com.tordenix.intellij.qoder.core.lsp.model.model.InlineEditActionMessage;
import com.tordenix.intellij.qoder.editor.CosyInlineEditManager;
import com.tordenix.intellij.qoder.search.enums.InlineTriggerModeEnum;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;

/**
 * 触发编辑自动提示
 */
public class TriggerEditActionHandler implements InlineEditActionHandler {

    private static final Logger LOG = Logger.getInstance(TriggerEditActionHandler.class);

    @Override
    public boolean handle(InlineEditActionMessage message) {
        // No session or request check is made here. True is returned before the deferred work
        // runs, even when no editor is selected.
        ApplicationManager.getApplication().invokeLater(() -> {
            Editor editor = EditorUtil.getSelectedEditorSafely(message.getProject());
            if (null != editor) {
                int offset = editor.getCaretModel().getOffset();
                int lineNumber = editor.getDocument().getLineNumber(offset);
                inlineEditOnLine(editor, lineNumber);
            }
        });
        return true;
    }

    private void inlineEditOnLine(Editor editor, int lineNumber) {
        LOG.debug("trigger inline edit action: " + lineNumber);
        int offset = editor.getDocument().getLineEndOffset(lineNumber);
        CosyInlineEditManager.getInstance().inlineEdit(editor, offset, InlineTriggerModeEnum.AUTO);
    }

}
