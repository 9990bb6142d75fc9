package com.tordenix.intellij.qoder.listener.inline;

import com.tordenix.intellij.qoder.listener.model.CommandEditorState;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.service.model.TextChangeContext;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.LanguageUtil;
import com.intellij.openapi.command.CommandEvent;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;

/**
 * Watches what the user types: the pace of keystrokes, which sets how long completion waits,
 * and the text the user adds by hand, reported beside the text the assistant adds.
 */
public final class TypingChangeWatcher {
    private static final int MAX_TYPED_LENGTH = 2;

    private TypingChangeWatcher() {
    }

    /**
     * Counts the command as a keystroke when it added one or two characters at the caret.
     */
    public static void recordType(Editor editor, CommandEvent event, CommandEditorState start, CommandEditorState end) {
        int added = end.getOffset() - start.getOffset();
        if (added > 0 && added <= MAX_TYPED_LENGTH && start.getModificationStamp() != end.getModificationStamp()) {
            TelemetryService.getInstance().getTypeStat().keystroke(System.currentTimeMillis());
        }
    }

    /**
     * Reports the text the command added before the caret, as written by the user.
     */
    public static void recordTextChange(Editor editor, CommandEvent event, CommandEditorState start, CommandEditorState end) {
        Document document = editor.getDocument();
        if (start.getModificationStamp() == end.getModificationStamp() || end.getOffset() <= start.getOffset()
                || end.getOffset() > document.getTextLength()) {
            return;
        }
        String filePath = EditorUtil.getEditorFilePath(editor);
        TelemetryService.getInstance().telemetryTextChange(new TextChangeContext(
                editor.getProject(),
                filePath,
                document.getText(new TextRange(start.getOffset(), end.getOffset())),
                document.getLineNumber(start.getOffset()),
                false,
                LanguageUtil.getLanguageByFilePath(filePath),
                "typing"
        ));
    }
}
