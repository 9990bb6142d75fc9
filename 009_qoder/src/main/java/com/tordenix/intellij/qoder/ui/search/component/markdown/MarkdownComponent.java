package com.tordenix.intellij.qoder.ui.search.component.markdown;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBScrollPane;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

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

    /**
     * While text is selected by dragging past the top or bottom of the chat's visible part, scrolls
     * the chat that way by as far as the mouse is outside; returns the mouse y to compare the next
     * drag event with.
     */
    default int handleTextDragEvent(Project project, MouseEvent e, int lastMouseY, JBScrollPane scrollPane) {
        if (scrollPane == null || e.getComponent() == null) {
            return e.getY();
        }
        Point inViewport = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), scrollPane.getViewport());
        int height = scrollPane.getViewport().getHeight();
        JScrollBar bar = scrollPane.getVerticalScrollBar();
        if (inViewport.y < 0 && e.getY() < lastMouseY) {
            bar.setValue(bar.getValue() + inViewport.y);
        } else if (inViewport.y > height && e.getY() > lastMouseY) {
            bar.setValue(bar.getValue() + inViewport.y - height);
        }
        return e.getY();
    }
}
