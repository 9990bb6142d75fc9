// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.TextRange;

import java.awt.datatransfer.Transferable;

public abstract class EditorCopyPasteHelper {
    private static final EditorCopyPasteHelper INSTANCE = new EditorCopyPasteHelper() {
    };

    public static EditorCopyPasteHelper getInstance() {
        return INSTANCE;
    }

    /** Inserts the text of the contents at the caret; the range inserted, or null when there was no text. */
    public TextRange[] pasteTransferable(Editor editor, Transferable content) {
        String text = EditorModificationUtil.getStringContent(content);
        if (text == null) return null;
        text = text.replace("\r\n", "\n").replace('\r', '\n');
        if (text.length() > 100 * 1024 * 1024) throw new TooLargeContentException(text.length());
        int end = EditorModificationUtil.insertStringAtCaret(editor, text, false, true);
        return new TextRange[]{new TextRange(end - text.length(), end)};
    }

    public static final class TooLargeContentException extends RuntimeException {
        private final int contentLength;

        public TooLargeContentException(int contentLength) {
            super("content of " + contentLength + " characters is too large to paste");
            this.contentLength = contentLength;
        }

        public int getContentLength() {
            return contentLength;
        }
    }
}
