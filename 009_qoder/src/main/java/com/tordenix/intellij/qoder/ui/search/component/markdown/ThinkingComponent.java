/*
 * Adapts a SimpleChatThinkingPanel to the markdown component interface. The constructor sets the
 * first content, and each updateText replaces it, stopping the panel's timer once an update is
 * marked completed.
 */
package com.tordenix.intellij.qoder.ui.search.component.markdown;

import com.tordenix.intellij.qoder.ui.search.component.RefreshColorComponent;
import com.tordenix.intellij.qoder.ui.search.component.chat.SimpleChatThinkingPanel;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;

import java.awt.Color;
import java.awt.Component;

public class ThinkingComponent implements MarkdownComponent, RefreshColorComponent {
    private final SimpleChatThinkingPanel baseComponent;

    public ThinkingComponent(Project project, boolean isRecoverSession, String content, Long thinkTime) {
        baseComponent = new SimpleChatThinkingPanel(project, isRecoverSession, thinkTime);
        baseComponent.setText(content);
    }

    /**
     * Colour refresh does nothing for this component.
     */
    @Override
    public void refreshColor(EditorColorsScheme scheme, Color themeColor) {

    }

    @Override
    public void updateText(String text, String language, boolean isCompleted) {
        baseComponent.setText(text);
        // The timer stops only on a completed update, but later updates still replace the text;
        // language is ignored.
        if (isCompleted) {
            baseComponent.stopTimer();
        }
    }

    @Override
    public Component getComponent() {
        return baseComponent;
    }
}
