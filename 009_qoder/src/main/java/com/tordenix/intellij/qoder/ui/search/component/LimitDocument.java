package com.tordenix.intellij.qoder.ui.search.component;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A plain text document that holds at most the given number of characters; what would go beyond
 * is cut off.
 */
public class LimitDocument extends PlainDocument {
    private final int limit;

    public LimitDocument(int limit) {
        this.limit = limit;
    }

    @Override
    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
        if (text == null) {
            return;
        }
        int room = limit - getLength();
        if (room <= 0) {
            return;
        }
        super.insertString(offset, text.length() > room ? text.substring(0, room) : text, attributes);
    }
}
