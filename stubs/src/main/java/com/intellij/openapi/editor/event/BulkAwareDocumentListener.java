// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.event;

/** A document listener told of single changes; this host makes no bulk updates, so every change is one. */
public interface BulkAwareDocumentListener extends DocumentListener {
    @Override
    default void beforeDocumentChange(DocumentEvent event) {
        beforeDocumentChangeNonBulk(event);
    }

    @Override
    default void documentChanged(DocumentEvent event) {
        documentChangedNonBulk(event);
    }

    default void beforeDocumentChangeNonBulk(DocumentEvent event) {
    }

    default void documentChangedNonBulk(DocumentEvent event) {
    }
}
