// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.hints.presentation;

import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;

/** What a hint shows: its size, its picture, and what a click on it does (the point is relative to the hint). */
public interface InlayPresentation {
    int getWidth();

    int getHeight();

    void paint(Graphics2D g, TextAttributes attributes);

    default void mouseClicked(MouseEvent event, Point translated) {
    }
}
