// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util.ui;

import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;

import javax.swing.JComponent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

/** Text shown over an empty component ("nothing to show"), centred in it while the owner says so. */
public abstract class StatusText {
    public static final String DEFAULT_EMPTY_TEXT = "Nothing to show";

    private final SimpleColoredComponent component = new SimpleColoredComponent();
    private Component owner;
    private String text = "";
    private boolean fontSet;

    protected StatusText(JComponent owner) {
        this.owner = owner;
        setText(DEFAULT_EMPTY_TEXT);
    }

    protected StatusText() {
        this(null);
    }

    /** Whether the text shows now: for a list or table, while it is empty. */
    protected abstract boolean isStatusVisible();

    public StatusText clear() {
        text = "";
        component.clear();
        return this;
    }

    public String getText() {
        return text;
    }

    public StatusText setText(String text) {
        clear();
        return appendText(text);
    }

    public StatusText appendText(String text) {
        return appendText(text, SimpleTextAttributes.GRAYED_ATTRIBUTES);
    }

    public StatusText appendText(String text, SimpleTextAttributes attrs) {
        this.text += text;
        component.append(text, attrs);
        return this;
    }

    public SimpleColoredComponent getComponent() {
        return component;
    }

    public boolean isFontSet() {
        return fontSet;
    }

    public void setFont(Font font) {
        fontSet = font != null;
        component.setFont(font);
    }

    /** The area the text is centred in: the owner's. */
    protected Rectangle getTextComponentBound() {
        return owner == null ? new Rectangle() : new Rectangle(0, 0, owner.getWidth(), owner.getHeight());
    }

    protected Rectangle adjustComponentBounds(JComponent component, Rectangle bounds) {
        Dimension size = component.getPreferredSize();
        return new Rectangle(bounds.x + (bounds.width - size.width) / 2, bounds.y + Math.min(20, Math.max(0, (bounds.height - size.height) / 2)),
                size.width, size.height);
    }

    public void paint(Component owner, Graphics g) {
        if (this.owner == null) this.owner = owner;
        if (!isStatusVisible() || text.isEmpty()) return;
        if (!fontSet) component.setFont(owner.getFont());
        Rectangle r = adjustComponentBounds(component, getTextComponentBound());
        component.setBounds(r);
        Graphics g2 = g.create(r.x, r.y, r.width, r.height);
        try {
            component.paint(g2);
        } finally {
            g2.dispose();
        }
    }
}
