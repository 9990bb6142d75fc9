// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;

/** Text held as a string, with line lookups and listeners told of each change. */
public interface Document extends UserDataHolder {
    default String getText() {
        return getCharsSequence().toString();
    }

    default String getText(TextRange range) {
        return getCharsSequence().subSequence(range.getStartOffset(), range.getEndOffset()).toString();
    }

    CharSequence getCharsSequence();

    default CharSequence getImmutableCharSequence() {
        return getText();
    }

    int getTextLength();

    int getLineCount();

    int getLineNumber(int offset);

    int getLineStartOffset(int line);

    int getLineEndOffset(int line);

    void insertString(int offset, CharSequence s);

    void deleteString(int startOffset, int endOffset);

    void replaceString(int startOffset, int endOffset, CharSequence s);

    void setText(CharSequence text);

    boolean isWritable();

    void setReadOnly(boolean isReadOnly);

    long getModificationStamp();

    void addDocumentListener(DocumentListener listener);

    void addDocumentListener(DocumentListener listener, Disposable parentDisposable);

    void removeDocumentListener(DocumentListener listener);

    RangeMarker createRangeMarker(int startOffset, int endOffset);

    /** The guarded block at the range; this host guards none. */
    default RangeMarker getRangeGuard(int start, int end) {
        return null;
    }

    default void fireReadOnlyModificationAttempt() {
    }
}
