/*
 * Abstract base for editor inlay renderers that stores one observer point, set at construction,
 * and hands it to subclasses through getObserverPoint.
 */
package com.tordenix.intellij.project.observer.window.element;

import com.tordenix.intellij.project.observer.model.BaseObserverPoint;
import com.intellij.openapi.editor.EditorCustomElementRenderer;

public abstract class BaseObserverPointRender<O extends BaseObserverPoint> implements EditorCustomElementRenderer {
    private O observerPoint;

    public BaseObserverPointRender(O observerPoint) {
        this.observerPoint = observerPoint;
    }

    public O getObserverPoint() {
        return observerPoint;
    }

}
