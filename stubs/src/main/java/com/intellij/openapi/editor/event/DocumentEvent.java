// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;

import java.util.EventObject;

/** One change of a document: at an offset, an old fragment replaced by a new one. */
public abstract class DocumentEvent extends EventObject {
    protected DocumentEvent(Document document) {
        super(document);
    }

    public Document getDocument() {
        return (Document) getSource();
    }

    public abstract int getOffset();

    public abstract int getOldLength();

    public abstract int getNewLength();

    public abstract CharSequence getOldFragment();

    public abstract CharSequence getNewFragment();

    public boolean isWholeTextReplaced() {
        return getOffset() == 0 && getNewLength() == getDocument().getTextLength();
    }
}
