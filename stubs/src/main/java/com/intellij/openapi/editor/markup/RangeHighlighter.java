// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.RangeMarker;

public interface RangeHighlighter extends RangeMarker {
    RangeHighlighter[] EMPTY_ARRAY = new RangeHighlighter[0];

    int getLayer();

    HighlighterTargetArea getTargetArea();

    TextAttributes getTextAttributes();

    GutterIconRenderer getGutterIconRenderer();

    void setGutterIconRenderer(GutterIconRenderer renderer);

    CustomHighlighterRenderer getCustomRenderer();

    void setCustomRenderer(CustomHighlighterRenderer renderer);

    void setEditorFilter(MarkupEditorFilter filter);

    Object getErrorStripeTooltip();
}
