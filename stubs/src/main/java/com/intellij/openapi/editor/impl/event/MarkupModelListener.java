// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.impl.event;

import com.intellij.openapi.editor.ex.RangeHighlighterEx;

import java.util.EventListener;

public interface MarkupModelListener extends EventListener {
    default void afterAdded(RangeHighlighterEx highlighter) {
    }

    default void beforeRemoved(RangeHighlighterEx highlighter) {
    }
}
