package com.tordenix.intellij.qoder.util;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.TextRange;

/**
 * Lines and offsets of a document, safe at its ends.
 */
public class DocumentUtils {

    private DocumentUtils() {
    }

    /**
     * Text for the document: with \r\n or \r turned into \n, which is what documents hold.
     */
    public static String filterDocumentSlashR(Document document, String text) {
        return convertSeparatorToSlashN(text);
    }

    public static String convertSeparatorToSlashN(String text) {
        return text == null ? null : text.replace("\r\n", "\n").replace('\r', '\n');
    }

    /** Text with each line separator "from" turned into "to", e.g. a document's \n into the file's own separator. */
    public static String convertSeparator(String text, String from, String to) {
        return text == null || to == null ? text : text.replace(from, to);
    }

    public static int getSafeLineStartOffset(Document document, int line) {
        if (line < 0) {
            return 0;
        }
        return line >= document.getLineCount() ? document.getTextLength() : document.getLineStartOffset(line);
    }

    public static int getSafeLineEndOffset(Document document, int line) {
        if (line < 0) {
            return 0;
        }
        return line >= document.getLineCount() ? document.getTextLength() : document.getLineEndOffset(line);
    }

    /**
     * The line's text from the offset to its end.
     */
    public static String getLineSuffixByOffset(Document document, int offset) {
        int line = document.getLineNumber(offset);
        return document.getText(new TextRange(offset, document.getLineEndOffset(line)));
    }

    /**
     * The line's text from its start to the offset.
     */
    public static String getLinePrefixByOffset(Document document, int offset) {
        int line = document.getLineNumber(offset);
        return document.getText(new TextRange(document.getLineStartOffset(line), offset));
    }

    public static String getLineByOffset(Editor editor, int offset) {
        Document document = editor.getDocument();
        int line = document.getLineNumber(Math.min(offset, document.getTextLength()));
        return document.getText(new TextRange(document.getLineStartOffset(line), document.getLineEndOffset(line)));
    }

    public static String getCurrentLine(Editor editor) {
        return getLineByOffset(editor, editor.getCaretModel().getOffset());
    }

    /**
     * Lines fromLine to toLine, both included and cut to the document.
     */
    public static String getDocumentLines(Document document, int fromLine, int toLine) {
        if (document.getLineCount() == 0) {
            return "";
        }
        int last = Math.min(toLine, document.getLineCount() - 1);
        int first = Math.max(0, Math.min(fromLine, last));
        return document.getText(new TextRange(document.getLineStartOffset(first), document.getLineEndOffset(last)));
    }

    /**
     * A document of a file, not of an in-memory editor such as a console or the chat input.
     */
    public static boolean isValidEditorDocument(Document document) {
        return document != null && FileDocumentManager.getInstance().getFile(document) != null;
    }
}
