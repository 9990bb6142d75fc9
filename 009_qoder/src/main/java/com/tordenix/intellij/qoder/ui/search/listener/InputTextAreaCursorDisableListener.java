/*
 * Switches the given text area's cursor to a hand cursor when the mouse enters it; mouseExited is
 * not overridden, so the hand cursor remains afterward.
 */
package com.tordenix.intellij.qoder.ui.search.listener;

import com.tordenix.intellij.qoder.ui.search.component.AutoHeightTextArea;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class InputTextAreaCursorDisableListener extends MouseAdapter {

    AutoHeightTextArea textArea;

    public InputTextAreaCursorDisableListener(AutoHeightTextArea textArea) {
        this.textArea = textArea;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        textArea.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
}
