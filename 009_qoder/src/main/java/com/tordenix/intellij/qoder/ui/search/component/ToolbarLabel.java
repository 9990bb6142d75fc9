/*
 * Icon label that acts as a clickable toolbar button: the icon swaps to a hover image while the
 * pointer is over it and to a select image after a click, and the click also runs an optional
 * handler. Removing its listeners makes it inert, and revalidateLabel restores the default icon
 * and installs a new listener.
 */
package com.tordenix.intellij.qoder.ui.search.component;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JLabel;

public class ToolbarLabel extends JLabel {
    /**
     * Default icon, restored on mouse exit and by revalidateLabel.
     */
    Icon image;
    Icon hoverImage;
    /**
     * Shown after a click through renderSelect; when it is null the icon is left unchanged.
     */
    Icon selectImage;

    /**
     * Optional; it can be set later and is read at click time, so a change reaches listeners that
     * are already installed.
     */
    Consumer<MouseEvent> clickHandler;

    public ToolbarLabel(Icon image, Icon hoverImage, Icon selectImage) {
        this(image, hoverImage, selectImage, null);
    }

    public ToolbarLabel(Icon image, Icon hoverImage, Icon selectImage,
                        Consumer<MouseEvent> clickHandler) {
        super(image);
        this.image = image;
        this.hoverImage = hoverImage;
        this.selectImage = selectImage;

        this.clickHandler = clickHandler;
        this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // Hover swapping is skipped when no hover image was given, so the label keeps its current
        // icon.
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                if (hoverImage != null) {
                    ToolbarLabel.this.setIcon(hoverImage);
                    ToolbarLabel.this.revalidate();
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (hoverImage != null) {
                    ToolbarLabel.this.setIcon(image);
                    ToolbarLabel.this.revalidate();
                }
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (ToolbarLabel.this.clickHandler != null) {
                    ToolbarLabel.this.clickHandler.accept(e);
                }
                // If a select image exists, it is applied after the handler runs and replaces any
                // icon the handler set.
                ToolbarLabel.this.renderSelect();
            }
        });
    }

    public void renderSelect() {
        if (this.selectImage != null) {
            this.setIcon(this.selectImage);
            this.revalidate();
        }
    }

    public void setClickHandler(Consumer<MouseEvent> clickHandler) {
        this.clickHandler = clickHandler;
    }

    /**
     * Shows the given icon and drops every mouse listener, freezing the label in that state while
     * the hand cursor stays.
     */
    public void changeImageAfterSelection(Icon selectImage) {
        this.setIcon(selectImage);
        removeListeners();
    }

    /**
     * Disables the label: the cursor goes back to the default and, with no mouse listeners left,
     * hover and click no longer respond.
     */
    public void invalid() {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        removeListeners();
    }

    /**
     * Removes every mouse listener on the label, including any added by other code, not just the
     * ones this class installed.
     */
    public void removeListeners() {
        MouseListener[] listeners = this.getMouseListeners();
        for (MouseListener runListener : listeners) {
            this.removeMouseListener(runListener);
        }
    }

    /**
     * Re-enables the label after its listeners were removed by resetting the icon and cursor and
     * adding a listener that, unlike the constructor's, does not apply the select image on click.
     * Calling it while the original listener is still attached adds a second set.
     */
    public void revalidateLabel() {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        this.setIcon(image);
        this.revalidate();
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                ToolbarLabel.this.setIcon(hoverImage);
                ToolbarLabel.this.revalidate();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                ToolbarLabel.this.setIcon(image);
                ToolbarLabel.this.revalidate();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (clickHandler != null) {
                    clickHandler.accept(e);
                }
            }
        });
    }
}
