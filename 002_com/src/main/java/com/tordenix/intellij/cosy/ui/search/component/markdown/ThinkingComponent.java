/*
 * Adapts a SimpleChatThinkingPanel to the MarkdownComponent interface for thinking blocks. The
 * panel receives the content and the think time when it is created. updateText replaces the whole
 * text on each streamed update, ignores the language and stops the panel timer once the block is
 * completed.
 */
package com.tordenix.intellij.cosy.ui.search.component.markdown;

import com.tordenix.intellij.cosy.ui.search.component.RefreshColorComponent;
import com.tordenix.intellij.cosy.ui.search.component.chat.SimpleChatThinkingPanel;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;

import java.awt.Color;
import java.awt.Component;

public class ThinkingComponent implements MarkdownComponent, RefreshColorComponent {

    private final SimpleChatThinkingPanel baseComponent;

    public ThinkingComponent(Project project, boolean isRecoverSession, String content, Long thinkTime) {
        this.baseComponent = new SimpleChatThinkingPanel(project, isRecoverSession, thinkTime);
        baseComponent.setText(content);
    }

    @Override
    public void refreshColor(EditorColorsScheme scheme, Color themeColor) {

    }

    @Override
    public void updateText(String text, String language, boolean isCompleted) {
        baseComponent.setText(text);
        // The timer stops only on completion; incomplete updates leave it running.
        if (isCompleted) {
            baseComponent.stopTimer();
        }
    }

    @Override
    public Component getComponent() {
        return baseComponent;
    }
}
