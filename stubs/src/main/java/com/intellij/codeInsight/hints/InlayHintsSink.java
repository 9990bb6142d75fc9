// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.hints;

import com.intellij.codeInsight.hints.presentation.InlayPresentation;

/** Takes the hints a collector makes; the host shows them in the editor. */
public interface InlayHintsSink {
    /** A hint on a line of its own, above or below the line of the offset. */
    void addBlockElement(int offset, boolean relatesToPrecedingText, boolean showAbove, int priority, InlayPresentation presentation);
}
