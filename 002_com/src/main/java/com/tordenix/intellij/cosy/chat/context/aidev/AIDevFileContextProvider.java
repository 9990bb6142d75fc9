/*
 * Declares the callbacks a provider implements for one file row inside a list panel, reacting to
 * its default, hovering, name-area and clicking states and supplying its background colours.
 */
package com.tordenix.intellij.cosy.chat.context.aidev;

import com.tordenix.intellij.cosy.ui.chat.AIDevFilePanel;

import java.awt.Color;

import javax.swing.JPanel;

public interface AIDevFileContextProvider {

    void handleDefaultStatus(JPanel listPanel, AIDevFilePanel.FileItemPanel fileItemPanel);

    void handleFileHovering(JPanel listPanel, AIDevFilePanel.FileItemPanel fileItemPanel);

    void handleFileNameArea(JPanel listPanel, AIDevFilePanel.FileItemPanel fileItemPanel);

    void handleFileClicking(JPanel listPanel, AIDevFilePanel.FileItemPanel fileItemPanel);

    /**
     * Two colour queries, one for a selected row and one for the plain background; both receive
     * the same list panel and row as the handlers.
     */
    Color getBackgroundColorForSelection(JPanel listPanel, AIDevFilePanel.FileItemPanel fileItemPanel);

    Color getBackgroundColor(JPanel listPanel, AIDevFilePanel.FileItemPanel fileItemPanel);
}
