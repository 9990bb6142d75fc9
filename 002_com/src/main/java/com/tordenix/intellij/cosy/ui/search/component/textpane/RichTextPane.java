/*
 * Provides a chat input pane that mixes styled text with embedded Swing components. Each component
 * is stored in the document as one space carrying a component attribute. Callers insert, remove
 * and replace text or components by document offset. Lookup methods walk the element tree in
 * document order to return text runs and tag components, or the unbroken text run that ends at the
 * caret. A document listener re-lays out and repaints after every edit, and a nested placeholder
 * object paints hint text while the pane holds only its trigger text and lacks focus.
 */
package com.tordenix.intellij.cosy.ui.search.component.textpane;

import com.tordenix.intellij.qoder.ui.search.generate.input.ChatAskTagLabel;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.ui.ComponentUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.StatusText;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.jetbrains.annotations.NotNull;
import com.tordenix.intellij.qoder.ui.search.component.textpane.ChatStyledEditorKit;
import com.tordenix.intellij.qoder.ui.search.component.textpane.ContinuousText;

public class RichTextPane extends JTextPane {
    private static final Logger LOGGER = Logger.getInstance(RichTextPane.class);

    private final TextComponentEmptyText myEmptyText;


    public RichTextPane() {
        super();
        setEditorKit(new ChatStyledEditorKit());
        myEmptyText = new TextComponentEmptyText(this);


        // Every document change triggers invalidate, revalidate and repaint, so the preferred size
        // and layout follow the content, including inserted components, without callers doing it
        // after each edit.
        getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(final @NotNull DocumentEvent e) {
                RichTextPane.this.invalidate();
                RichTextPane.this.revalidate(); // 重新布局
                RichTextPane.this.repaint();    // 重新绘制
            }
        });


    }

    public void insertText(String text) {
        insertText(getCaretPosition(), text);
    }

    /**
     * JTextPane's own version replaces the current selection; this one inserts at the caret and
     * leaves any selected text in place.
     */
    @Override
    public void insertComponent(Component component) {
        insertComponent(getCaretPosition(), component);
    }

    public void insertText(int offset, String text) {
        try {
            // Null attributes give plain text; an offset outside the document is logged and
            // nothing is inserted.
            getStyledDocument().insertString(offset, text, null);
        } catch (BadLocationException e) {
            LOGGER.warn("insertString error " + e.getMessage(), e);
        }
    }

    /**
     * A component takes up exactly one character offset: a single space whose attributes name the
     * component, which the styled view renders in its place. Removing a range that covers that
     * offset removes the component.
     */
    public void insertComponent(int offset, Component component) {
        try {
            SimpleAttributeSet attrs = new SimpleAttributeSet();
            StyleConstants.setComponent(attrs, component);
            this.getStyledDocument().insertString(offset, " ", attrs);
        } catch (BadLocationException e) {
            LOGGER.warn("insertComponent error " + e.getMessage(), e);
        }
    }

    /**
     * Visits elements depth-first in document order and skips paragraph and section branches by
     * name. All text leaves are kept, but component leaves are kept only when they hold a
     * ChatAskTagLabel. A failure on one element is logged and the walk continues.
     */
    public List<Element> getUIElements() {
        List<Element> elements = new ArrayList<>();
        StyledDocument doc = (StyledDocument) getStyledDocument();
        ElementIterator iterator = new ElementIterator(doc);
        Element element;
        while ((element = iterator.next()) != null) {
            try {
                if (element.getName().equals("content")) {
                    elements.add(element);
                } else if (element.getName().equals("component")) {
                    Component comp = StyleConstants.getComponent(element.getAttributes());
                    if (comp != null && comp instanceof ChatAskTagLabel) {
                        elements.add(element);
                    }
                }

            } catch (Exception e) {
                LOGGER.warn("build input elements error " + e.getMessage(), e);
            }
        }
        return elements;
    }

    /**
     * Removes the half-open range [startOffset, endOffset) and moves the caret to startOffset, so
     * 3 and 7 remove offsets 3 to 6. An empty or reversed range does nothing.
     */
    public void clearContent(int startOffset, int endOffset) {
        if (endOffset <= startOffset) {
            return;
        }
        try {
            getStyledDocument().remove(startOffset, endOffset - startOffset);
            setCaretPosition(startOffset);
        } catch (Exception e) {
            LOGGER.warn("clear content error " + e.getMessage(), e);
        }
    }

    /**
     * The component ends up one offset long where the range began; an empty or reversed range
     * inserts nothing.
     */
    public void replaceComponent(int startOffset, int endOffset, Component component) {
        if (endOffset <= startOffset) {
            return;
        }
        try {
            getStyledDocument().remove(startOffset, endOffset - startOffset);
            setCaretPosition(startOffset);
            insertComponent(startOffset, component);
        } catch (Exception e) {
            LOGGER.warn("insertComponent error " + e.getMessage(), e);
        }
    }

    /**
     * Returns text and component leaves whose start is at or before caretOffset. Leaves come in
     * ascending offset order, so the first leaf that starts past the caret ends the walk. A leaf
     * that starts before the caret and extends past it is still included.
     */
    public List<Element> getElementsUntilCaret(int caretOffset) {
        List<Element> elements = new ArrayList<>();
        StyledDocument doc = (StyledDocument) getStyledDocument();
        ElementIterator iterator = new ElementIterator(doc);
        Element element;
        while ((element = iterator.next()) != null) {
            try {
                if (!element.getName().equals("content") && !element.getName().equals("component")) {
                    continue;
                }
                int start = element.getStartOffset();
                if (start <= caretOffset) {
                    elements.add(element);
                } else {
                    break;
                }
            } catch (Exception e) {
                LOGGER.warn("get elements until caret error " + e.getMessage(), e);
            }
        }
        return elements;
    }

    /**
     * Walks the leaves up to the caret backwards and prepends text until the first component leaf,
     * which gives the text run directly before the caret. Example: text 0–2, a component at 2–3
     * and text 3–6 with caret 5 give text 3–5, with start 3 and end 5. Null is returned when no
     * leaves exist or the leaf nearest the caret is a component.
     */
    public ContinuousText getContinuousTextUntilCaret(int caretOffset) {
        StyledDocument doc = (StyledDocument) getStyledDocument();
        List<Element> elements = getElementsUntilCaret(caretOffset);
        ContinuousText continuousText = new ContinuousText();
        Integer startOffset = null;
        Integer endOffset = null;
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = elements.size() - 1; i >= 0; i--) {
                Element element = elements.get(i);
                if (element.getName().equals("content")) {
                    int start = element.getStartOffset();
                    int end = element.getEndOffset();
                    if (end > caretOffset) {
                        // 截断处理，应该不会执行到这里
                        end = caretOffset;
                    }
                    if (startOffset == null || startOffset > start) {
                        startOffset = start;
                    }
                    if (endOffset == null || endOffset < end) {
                        endOffset = end;
                    }
                    String text = doc.getText(start, end - start);
                    sb.insert(0, text);
                } else {
                    break;
                }
            }
        } catch (BadLocationException e) {
            LOGGER.warn("getContinuousTextUntilCaret error " + e.getMessage(), e);
        }
        if (startOffset == null) {
            return null;
        }
        continuousText.setStartOffset(startOffset);
        continuousText.setEndOffset(endOffset);
        continuousText.setText(sb.toString());
        return continuousText;
    }

    /**
     * Scrolls only the nearest enclosing viewport, after converting the rectangle from this pane's
     * coordinates to the viewport's. Without a viewport ancestor the request is ignored.
     */
    @Override
    public void scrollRectToVisible(Rectangle r) {
        JViewport viewport = ComponentUtil.getParentOfType(JViewport.class, this);
        if (viewport != null) {
            r = SwingUtilities.convertRectangle(this, r, viewport);
            viewport.scrollRectToVisible(r);
        }
    }

    public @NotNull StatusText getEmptyText() {
        return myEmptyText;
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        // With a non-empty trigger, the document really holds that text while the placeholder
        // shows. The interior inside the insets and margin is therefore filled with the background
        // to hide it, and the colour is reset afterwards.
        if (!myEmptyText.getStatusTriggerText().isEmpty()) {
            if (myEmptyText.isStatusVisible()) {
                g.setColor(getBackground());
                Rectangle rect = new Rectangle(getSize());
                JBInsets.removeFrom(rect, getInsets());
                JBInsets.removeFrom(rect, getMargin());
                ((Graphics2D) g).fill(rect);
                g.setColor(getForeground());
            }
        }
        myEmptyText.paintStatusText(g);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        myEmptyText.getComponent().setEnabled(enabled);
    }


    /**
     * Placeholder shown only when the owner's text equals the trigger text, which is empty by
     * default, and the owner lacks focus.
     */
    public static class TextComponentEmptyText extends StatusText {

        private final JTextComponent myOwner;
        private @NotNull String myStatusTriggerText = "";

        TextComponentEmptyText(JTextComponent owner) {
            super(owner);
            myOwner = owner;
            clear();
            // Visibility depends on focus, so each focus change repaints the owner to show or hide
            // the placeholder.
            myOwner.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(final FocusEvent e) {
                    myOwner.repaint();
                }

                @Override
                public void focusLost(final FocusEvent e) {
                    myOwner.repaint();
                }
            });
        }

        public void setTextToTriggerStatus(@NotNull String text) {
            myStatusTriggerText = text;
        }

        public @NotNull String getStatusTriggerText() {
            return myStatusTriggerText;
        }

        public void paintStatusText(Graphics g) {
            if (!isFontSet()) {
                setFont(myOwner.getFont());
            }

            paint(myOwner, g);
        }

        @Override
        protected boolean isStatusVisible() {
            return myOwner.getText().equals(myStatusTriggerText) && !myOwner.isFocusOwner();
        }

        /**
         * Returns the owner's area inside its insets and margin, widened by the placeholder's ipad
         * and raised by 5 pixels. Example: insets 2, margin 3 and ipad 1 on every side give left 4
         * and top -1. Only the owner's width and height are used, not its position.
         */
        @Override
        protected @NotNull Rectangle getTextComponentBound() {
            Rectangle b = myOwner.getBounds();
            Insets insets = ObjectUtils.notNull(myOwner.getInsets(), JBUI.emptyInsets());
            Insets margin = ObjectUtils.notNull(myOwner.getMargin(), JBUI.emptyInsets());
            Insets ipad = getComponent().getIpad();
            int left = insets.left + margin.left - ipad.left;
            int right = insets.right + margin.right - ipad.right;
            int top = insets.top + margin.top - ipad.top - 5;
            int bottom = insets.bottom + margin.bottom - ipad.bottom;
            return new Rectangle(left, top, b.width - left - right, b.height - top - bottom);
        }

        /**
         * The main placeholder component sits at the left edge at its preferred width; any other
         * component is pushed to the right edge at its own preferred width.
         */
        @Override
        protected @NotNull Rectangle adjustComponentBounds(@NotNull JComponent component, @NotNull Rectangle bounds) {
            Dimension size = component.getPreferredSize();
            return component == getComponent() ? new Rectangle(bounds.x, bounds.y, size.width,
                    bounds.height) : new Rectangle(bounds.x + bounds.width - size.width, bounds.y, size.width,
                    bounds.height);
        }
    }
}
