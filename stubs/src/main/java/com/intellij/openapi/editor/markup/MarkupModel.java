// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.UserDataHolder;

/** The highlighters of a document or an editor. */
public interface MarkupModel extends UserDataHolder {
    Document getDocument();

    RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer, TextAttributes textAttributes, HighlighterTargetArea targetArea);

    RangeHighlighter addLineHighlighter(int line, int layer, TextAttributes textAttributes);

    RangeHighlighter[] getAllHighlighters();

    void removeHighlighter(RangeHighlighter rangeHighlighter);

    void removeAllHighlighters();
}
