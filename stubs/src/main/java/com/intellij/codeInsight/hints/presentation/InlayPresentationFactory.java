// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.hints.presentation;

import java.awt.Point;
import java.awt.event.MouseEvent;

public interface InlayPresentationFactory {
    /** Told of a click on a hint; the point is relative to the hint. */
    interface ClickListener {
        void onClick(MouseEvent event, Point translated);
    }
}
