/*
 * Bundles what an observer point places in an editor: an optional inlay, the range highlighter and
 * the editor itself. Lombok generates accessors, both constructors, equals, hashCode and toString
 * from the three fields.
 */
package com.tordenix.intellij.project.observer.model;

import com.tordenix.intellij.project.observer.window.element.BaseObserverPointRender;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.util.Disposer;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class RenderElement implements Disposable {

    private Inlay<? extends BaseObserverPointRender> inlay;

    private RangeHighlighter rangeHighlighter;

    private Editor editor;

    @Override
    public void dispose() {
        // Only the inlay is disposed; the highlighter and editor are left as they are, and a null
        // inlay makes this do nothing.
        if (inlay != null) {
            Disposer.dispose(inlay);
        }
    }
}
