package com.tordenix.intellij.qoder.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;

/**
 * Swing helpers of the assistant's panels: walking a component tree, measuring text and building
 * the highlighted title documents of search results.
 */
public class SwingUtil {

    /**
     * Client property set on a component whose subtree keeps its own background when a parent
     * repaints everything below it.
     */
    private static final String PREVENT_RECURSIVE_UPDATE = "qoder.preventRecursiveBackgroundUpdate";

    private static final String HIGHLIGHT_START = "<em>";

    private static final String HIGHLIGHT_END = "</em>";

    private static final String ELLIPSIS = "...";

    private SwingUtil() {
    }

    /**
     * Marks a panel whose subtree the recursive walks of its parents skip.
     */
    public interface IgnoreForeachChildComponent {
    }

    /**
     * Gives the component and every Swing component below it to the action, skipping the subtrees
     * of children that keep their own look; AWT helpers such as a renderer pane are left out.
     */
    public static void foreachChildComponent(Component component, Consumer<Component> action) {
        foreachChildComponentV2(component, cp -> {
            action.accept(cp);
            return true;
        });
    }

    /**
     * Like foreachChildComponent, but the visitor decides: false leaves that component's children
     * unvisited.
     */
    public static void foreachChildComponentV2(Component component, Predicate<Component> visitor) {
        if (component == null || !visitor.test(component) || !(component instanceof Container)) {
            return;
        }
        for (Component child : ((Container) component).getComponents()) {
            if (!(child instanceof JComponent) || child instanceof IgnoreForeachChildComponent || isRecursiveUpdatePrevented(child)) {
                continue;
            }
            foreachChildComponentV2(child, visitor);
        }
    }

    public static void preventRecursiveBackgroundUpdateOnToolwindow(JComponent component) {
        component.putClientProperty(PREVENT_RECURSIVE_UPDATE, Boolean.TRUE);
    }

    private static boolean isRecursiveUpdatePrevented(Component component) {
        return component instanceof JComponent
                && Boolean.TRUE.equals(((JComponent) component).getClientProperty(PREVENT_RECURSIVE_UPDATE));
    }

    public static void setComponentBackgroudColor(JComponent component, java.awt.Color color) {
        foreachChildComponent(component, cp -> cp.setBackground(color));
    }

    public static boolean isScrollBarAtBottom(JScrollPane scrollPane) {
        JScrollBar bar = scrollPane.getVerticalScrollBar();
        return bar.getValue() + bar.getVisibleAmount() >= bar.getMaximum();
    }

    /**
     * The bounds of the text in the font, measured without a component.
     */
    public static Rectangle2D getStringFontSize(String text, Font font) {
        FontRenderContext context = new FontRenderContext(new AffineTransform(), true, true);
        return font.getStringBounds(text, context);
    }

    /**
     * The smallest rectangle holding both; a null side gives the other.
     */
    public static Rectangle mergeRectangle(Rectangle first, Rectangle second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        return first.union(second);
    }

    /**
     * The editor area of lines [startLine, endLine], from the left edge to the end of the widest
     * line.
     */
    public static Rectangle getLineLogicalRangeRect(Editor editor, int startLine, int endLine) {
        Point top = editor.logicalPositionToXY(new LogicalPosition(startLine, 0));
        int width = 0;
        for (int line = startLine; line <= endLine && line < editor.getDocument().getLineCount(); line++) {
            int end = editor.getDocument().getLineEndOffset(line);
            width = Math.max(width, editor.offsetToXY(end).x);
        }
        int height = (endLine - startLine + 1) * editor.getLineHeight();
        return new Rectangle(top.x, top.y, width - top.x, height);
    }

    public static JBPopup createLicensePopup(String license) {
        JLabel label = new JLabel("<html>" + license + "</html>");
        return JBPopupFactory.getInstance().createComponentPopupBuilder(label, null).createPopup();
    }

    /**
     * A document of the text with the parts between em tags in the highlight style and the rest
     * in the normal style.
     */
    public static Document highlightDocument(String text, AttributeSet highlight, AttributeSet normal)
            throws BadLocationException {
        DefaultStyledDocument document = new DefaultStyledDocument();
        int index = 0;
        while (index < text.length()) {
            int start = text.indexOf(HIGHLIGHT_START, index);
            if (start < 0) {
                document.insertString(document.getLength(), text.substring(index), normal);
                break;
            }
            document.insertString(document.getLength(), text.substring(index, start), normal);
            int end = text.indexOf(HIGHLIGHT_END, start);
            int stop = end < 0 ? text.length() : end;
            document.insertString(document.getLength(), text.substring(start + HIGHLIGHT_START.length(), stop), highlight);
            index = end < 0 ? text.length() : end + HIGHLIGHT_END.length();
        }
        return document;
    }

    /**
     * Like highlightDocument, with the text cut to the component's width less the offset and an
     * ellipsis put at the cut.
     */
    public static Document highlightCutterDocument(String text, AttributeSet highlight, AttributeSet normal,
                                                   JComponent component, int cutterOffset) throws BadLocationException {
        FontMetrics metrics = component.getFontMetrics(component.getFont());
        int maxWidth = component.getWidth() - cutterOffset;
        String plain = text.replace(HIGHLIGHT_START, "").replace(HIGHLIGHT_END, "");
        if (maxWidth <= 0 || metrics.stringWidth(plain) <= maxWidth) {
            return highlightDocument(text, highlight, normal);
        }
        StringBuilder cut = new StringBuilder();
        int width = metrics.stringWidth(ELLIPSIS);
        int index = 0;
        while (index < text.length()) {
            if (text.startsWith(HIGHLIGHT_START, index) || text.startsWith(HIGHLIGHT_END, index)) {
                String tag = text.startsWith(HIGHLIGHT_START, index) ? HIGHLIGHT_START : HIGHLIGHT_END;
                cut.append(tag);
                index += tag.length();
                continue;
            }
            width += metrics.charWidth(text.charAt(index));
            if (width > maxWidth) {
                break;
            }
            cut.append(text.charAt(index++));
        }
        if (cut.lastIndexOf(HIGHLIGHT_START) > cut.lastIndexOf(HIGHLIGHT_END)) {
            cut.append(HIGHLIGHT_END);
        }
        return highlightDocument(cut + ELLIPSIS, highlight, normal);
    }
}
