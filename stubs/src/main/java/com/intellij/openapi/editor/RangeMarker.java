// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;

/** A range of a document that follows its edits. */
public interface RangeMarker extends UserDataHolder {
    Document getDocument();

    int getStartOffset();

    int getEndOffset();

    boolean isValid();

    void dispose();

    default TextRange getTextRange() {
        return new TextRange(getStartOffset(), getEndOffset());
    }
}
