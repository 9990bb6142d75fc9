package com.tordenix.intellij.qoder.ui.search.component.markdown;

import java.awt.Component;

/**
 * One block of a rendered answer (text, code, file, tool call, thinking...) and the Swing
 * component that shows it.
 */
public interface MarkdownComponent {
    /**
     * Shows the block's text as it stands; isCompleted tells that no more of it will stream in.
     */
    void updateText(String text, String language, boolean isCompleted);

    Component getComponent();
}
