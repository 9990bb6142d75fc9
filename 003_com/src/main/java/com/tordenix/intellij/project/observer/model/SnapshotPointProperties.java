/*
 * Holds a snapshot point's settings: the base properties are fixed to the CAPTURE action name with
 * a null second argument, and the class adds a list of expressions to capture.
 */
package com.tordenix.intellij.project.observer.model;

import com.intellij.util.xmlb.annotations.Tag;

import java.util.Arrays;

public class SnapshotPointProperties extends AbstractObserverPointProperties<SnapshotPointProperties> {

    /**
     * 表达式
     */
    private String[] expressions;

    public SnapshotPointProperties() {
        super(ObserverPointActionEnum.CAPTURE.name(), null);
    }

    @Tag("expressions")
    public String[] getExpressions() {
        // Never returns null: an unset list reads as an empty array.
        return this.expressions != null ? this.expressions : new String[0];
    }

    public boolean setExpressions(String[] expressions) {
        // The change is measured against the stored array before it is replaced; storing a copy
        // keeps later edits to the caller's array out of these properties.
        boolean isChanged = !Arrays.equals(this.expressions, expressions);
        this.expressions = expressions == null ? null : Arrays.copyOf(expressions, expressions.length);
        return isChanged;
    }
}
