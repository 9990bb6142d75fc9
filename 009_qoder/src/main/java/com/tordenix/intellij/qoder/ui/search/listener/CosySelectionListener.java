/*
 * Shows a floating button in a popup above the editor selection, and disposes the popup when the
 * selection becomes empty. Each selection change builds a new button and attaches the mouse
 * listener from SelectionMouseListener. The popup is recreated only when none exists, it was
 * disposed, or it can no longer show; a live popup keeps the button it was built with.
 */
package com.tordenix.intellij.qoder.ui.search.listener;

import com.tordenix.intellij.qoder.icons.CommonIcons;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.event.SelectionEvent;
import com.intellij.openapi.editor.event.SelectionListener;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.awt.RelativePoint;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseListener;

import javax.swing.JButton;

import org.jetbrains.annotations.NotNull;

public class CosySelectionListener implements SelectionListener {

    JButton chatButton;

    JBPopup jbPopup;

    @Override
    public void selectionChanged(@NotNull SelectionEvent event) {
        Editor editor = event.getEditor();
        SelectionModel selectionModel = editor.getSelectionModel();
        if (selectionModel.hasSelection()) {
            // The icon depends on whether the global color scheme defines a read-only fragment
            // background; the label is the same fixed string in both cases.
            Color color = EditorColorsManager.getInstance().getGlobalScheme().getColor(EditorColors.READONLY_FRAGMENT_BACKGROUND_COLOR);
            if (color == null) {
                chatButton = new JButton("\u667a\u80fd\u751f\u6210", CommonIcons.promptIcon);
            } else {
                chatButton = new JButton("\u667a\u80fd\u751f\u6210", CommonIcons.lightPromptIcon);
            }
            MouseListener mouseListener = SelectionMouseListener.getListener(editor);
            chatButton.addMouseListener(mouseListener);
            // A popup that is alive but cannot show is disposed, so the next check builds a fresh
            // one.
            if (jbPopup != null && !jbPopup.isDisposed() && !jbPopup.canShow()) {
                jbPopup.dispose();
            }
            if (jbPopup == null || jbPopup.isDisposed()) {
                jbPopup = JBPopupFactory.getInstance()
                        .createComponentPopupBuilder(chatButton, null)
                        .setRequestFocus(true).createPopup();
            }
            showFloatingButton(editor, selectionModel);
        } else {
            disposePopup();
        }
    }

    /**
     * Disposes through Disposer only when a live popup exists; the field keeps the disposed
     * instance, which the isDisposed check in selectionChanged later replaces.
     */
    private void disposePopup() {
        if (jbPopup != null && !jbPopup.isDisposed()) {
            Disposer.dispose(jbPopup);
        }
    }

    private void showFloatingButton(Editor editor, SelectionModel selectionModel) {
        LogicalPosition startPosition = editor.offsetToLogicalPosition(selectionModel.getSelectionStart());
        LogicalPosition endPosition = editor.offsetToLogicalPosition(selectionModel.getSelectionEnd());
        int locationX = Math.min(startPosition.line, endPosition.line);
        int locationY = (Math.min(startPosition.column, endPosition.column) + Math.max(startPosition.column, endPosition.column)) / 2;
        Point point = editor.logicalPositionToXY(new LogicalPosition(locationX, locationY));
        if (jbPopup.canShow()) {
            chatButton.setSize(150, editor.getLineHeight());
            jbPopup.setSize(new Dimension(150, editor.getLineHeight()));
            // The button is 150 pixels wide and one line tall, and it is raised by 1.5 popup
            // heights above the anchor; if the popup cannot show, nothing is displayed.
            point.setLocation(point.getX(), point.getY() - jbPopup.getSize().getHeight() * 1.5);
            jbPopup.show(new RelativePoint(editor.getContentComponent(), point));
        }
    }
}
