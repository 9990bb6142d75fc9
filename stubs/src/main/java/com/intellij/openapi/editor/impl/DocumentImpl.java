// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.ex.DocumentEx;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A document over a string: each change tells the listeners before and after it, and moves the range markers. */
public class DocumentImpl extends UserDataHolderBase implements DocumentEx {
    private final boolean acceptSlashR;
    private final List<DocumentListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private String text;
    private int[] lineStarts;
    private boolean writable = true;
    private long modificationStamp = System.nanoTime();
    private int modificationSequence;

    public DocumentImpl(CharSequence text) {
        this(text, false);
    }

    public DocumentImpl(CharSequence text, boolean acceptSlashR) {
        this.acceptSlashR = acceptSlashR;
        this.text = acceptSlashR ? text.toString() : text.toString().replace("\r\n", "\n").replace('\r', '\n');
    }

    public boolean acceptsSlashR() {
        return acceptSlashR;
    }

    @Override
    public synchronized CharSequence getCharsSequence() {
        return text;
    }

    @Override
    public synchronized String getText() {
        return text;
    }

    @Override
    public synchronized int getTextLength() {
        return text.length();
    }

    private synchronized int[] lineStarts() {
        if (lineStarts == null) {
            int[] starts = new int[16];
            int n = 0;
            starts[n++] = 0;
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '\n') {
                    if (n == starts.length) starts = Arrays.copyOf(starts, n * 2);
                    starts[n++] = i + 1;
                }
            }
            lineStarts = Arrays.copyOf(starts, n);
        }
        return lineStarts;
    }

    @Override
    public synchronized int getLineCount() {
        return text.isEmpty() ? 0 : lineStarts().length;
    }

    @Override
    public synchronized int getLineNumber(int offset) {
        if (offset < 0 || offset > text.length()) throw new IndexOutOfBoundsException("offset " + offset + " of " + text.length());
        int i = Arrays.binarySearch(lineStarts(), offset);
        return i >= 0 ? i : -i - 2;
    }

    @Override
    public synchronized int getLineStartOffset(int line) {
        int[] starts = lineStarts();
        if (line == 0 && text.isEmpty()) return 0;
        if (line < 0 || line >= starts.length) throw new IndexOutOfBoundsException("line " + line + " of " + starts.length);
        return starts[line];
    }

    @Override
    public synchronized int getLineEndOffset(int line) {
        int[] starts = lineStarts();
        if (line == 0 && text.isEmpty()) return 0;
        if (line < 0 || line >= starts.length) throw new IndexOutOfBoundsException("line " + line + " of " + starts.length);
        return line + 1 < starts.length ? starts[line + 1] - 1 : text.length();
    }

    @Override
    public void insertString(int offset, CharSequence s) {
        replaceString(offset, offset, s);
    }

    @Override
    public void deleteString(int startOffset, int endOffset) {
        replaceString(startOffset, endOffset, "");
    }

    @Override
    public void setText(CharSequence text) {
        replaceString(0, getTextLength(), text);
    }

    @Override
    public void replaceString(int startOffset, int endOffset, CharSequence s) {
        // No write-action check is made here, whereas the platform's document normally refuses
        // changes made outside a write action.
        String newText = s.toString();
        if (!acceptSlashR && newText.indexOf('\r') >= 0) throw new IllegalArgumentException("wrong line separators: '\\r' in the text");
        // The platform throws ReadOnlyModificationException for this; this stub throws
        // IllegalStateException, so a catch for the platform's type misses it.
        if (!writable) {
            fireReadOnlyModificationAttempt();
            throw new IllegalStateException("the document is read-only");
        }
        Change change;
        synchronized (this) {
            if (startOffset < 0 || endOffset > text.length() || startOffset > endOffset) {
                throw new IndexOutOfBoundsException("range " + startOffset + ".." + endOffset + " of " + text.length());
            }
            change = new Change(startOffset, text.substring(startOffset, endOffset), newText, modificationStamp);
        }
        for (DocumentListener l : listeners) l.beforeDocumentChange(change);
        synchronized (this) {
            text = text.substring(0, startOffset) + newText + text.substring(endOffset);
            lineStarts = null;
            modificationStamp++;
            modificationSequence++;
        }
        for (Marker m : markers) m.changed(startOffset, endOffset - startOffset, newText.length());
        for (DocumentListener l : listeners) l.documentChanged(change);
    }

    @Override
    public boolean isWritable() {
        return writable;
    }

    @Override
    public void setReadOnly(boolean isReadOnly) {
        writable = !isReadOnly;
    }

    @Override
    public synchronized long getModificationStamp() {
        return modificationStamp;
    }

    @Override
    public synchronized int getModificationSequence() {
        return modificationSequence;
    }

    public void setModificationStamp(long modificationStamp) {
        this.modificationStamp = modificationStamp;
    }

    @Override
    public void addDocumentListener(DocumentListener listener) {
        listeners.add(listener);
    }

    @Override
    public void addDocumentListener(DocumentListener listener, Disposable parentDisposable) {
        listeners.add(listener);
        Disposer.register(parentDisposable, () -> removeDocumentListener(listener));
    }

    @Override
    public void removeDocumentListener(DocumentListener listener) {
        listeners.remove(listener);
    }

    @Override
    public RangeMarker createRangeMarker(int startOffset, int endOffset) {
        return new Marker(startOffset, endOffset);
    }

    /** A range marker: follows text typed before and inside it; dies when a change crosses its ends. */
    public class Marker extends UserDataHolderBase implements RangeMarker {
        private int start;
        private int end;
        private boolean valid = true;

        protected Marker(int start, int end) {
            this.start = start;
            this.end = end;
            markers.add(this);
        }

        void changed(int offset, int oldLength, int newLength) {
            int delta = newLength - oldLength;
            if (offset + oldLength <= start) {
                start += delta;
                end += delta;
            } else if (offset >= end) {
                return;
            } else if (offset >= start && offset + oldLength <= end) {
                end += delta;
            } else {
                valid = false;
                markers.remove(this);
            }
        }

        @Override
        public Document getDocument() {
            return DocumentImpl.this;
        }

        @Override
        public int getStartOffset() {
            return start;
        }

        @Override
        public int getEndOffset() {
            return end;
        }

        @Override
        public boolean isValid() {
            return valid;
        }

        @Override
        public void dispose() {
            valid = false;
            markers.remove(this);
        }
    }

    private final class Change extends DocumentEvent {
        private final int offset;
        private final String oldFragment;
        private final String newFragment;
        private final long oldTimeStamp;

        Change(int offset, String oldFragment, String newFragment, long oldTimeStamp) {
            super(DocumentImpl.this);
            this.offset = offset;
            this.oldFragment = oldFragment;
            this.newFragment = newFragment;
            this.oldTimeStamp = oldTimeStamp;
        }

        @Override
        public int getOffset() {
            return offset;
        }

        @Override
        public int getOldLength() {
            return oldFragment.length();
        }

        @Override
        public int getNewLength() {
            return newFragment.length();
        }

        @Override
        public CharSequence getOldFragment() {
            return oldFragment;
        }

        @Override
        public CharSequence getNewFragment() {
            return newFragment;
        }

        @Override
        public String toString() {
            return "DocumentEvent[" + offset + ": '" + oldFragment + "' -> '" + newFragment + "']";
        }
    }
}
