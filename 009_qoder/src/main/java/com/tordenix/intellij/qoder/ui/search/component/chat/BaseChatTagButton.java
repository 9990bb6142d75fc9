/*
 * Base of the chat input's context tags. A subclass sets the three background colours, then must
 * call setup for mouse and focus colouring and setupKeyListener for keys, since the constructor
 * adds no listeners.
 */
package com.tordenix.intellij.qoder.ui.search.component.chat;

import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.intellij.openapi.project.Project;

import java.awt.Color;
import java.awt.LayoutManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import lombok.Getter;
import lombok.Setter;

/**
 * A tag of the chat input's context bar: a rounded panel whose background follows the mouse
 * (hover) and the keyboard focus (selected). A click or Enter runs handleClick, Delete or
 * Backspace runs handleDelete. While the background event is disabled, the background stays as
 * last set.
 */
@Getter
@Setter
public abstract class BaseChatTagButton extends RoundRectPanel {
    private Color defaultBackgoundColor;
    private Color hoverBackgoundColor;
    private Color selectedBackgoundColor;
    /**
     * When true, the mouse and focus listeners leave the background as it is.
     */
    private boolean disableBackgoundColorEvent;

    public BaseChatTagButton(LayoutManager layout) {
        super(layout);
        setFocusable(true);
    }

    /**
     * Also paints the colour at once, so a new tag shows its default before any mouse or focus
     * event. Because this method exists, Lombok does not generate its own setter for the field.
     */
    public void setDefaultBackgoundColor(Color color) {
        this.defaultBackgoundColor = color;
        setBackground(color);
    }

    protected void setup() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // Hover colouring applies only to an enabled tag. mouseExited has no such check,
                // so even a disabled tag returns to its selected or default colour.
                if (!disableBackgoundColorEvent && isEnabled()) {
                    setBackground(hoverBackgoundColor);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (!disableBackgoundColorEvent) {
                    // If the tag holds keyboard focus when the pointer leaves, it keeps the
                    // selected colour instead of dropping to the default.
                    setBackground(isFocusOwner() ? selectedBackgoundColor : defaultBackgoundColor);
                }
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // A disabled tag ignores clicks. The key listener checks no enabled state, so
                // Enter still runs handleClick.
                if (isEnabled()) {
                    handleClick();
                }
            }
        });
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (!disableBackgoundColorEvent) {
                    setBackground(selectedBackgoundColor);
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Losing focus returns the tag to its default colour even while the pointer is
                // over it. The hover colour comes back only on the next mouseEntered.
                if (!disableBackgoundColorEvent) {
                    setBackground(defaultBackgoundColor);
                }
            }
        });
    }

    protected void setupKeyListener(Project project) {
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Both Delete and Backspace run handleDelete; every other key is ignored here.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    handleClick();
                } else if (e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                    handleDelete();
                }
            }
        });
    }

    public abstract void handleClick();

    /** Tags that cannot be removed leave this as it is. */
    public void handleDelete() {
    }
}
