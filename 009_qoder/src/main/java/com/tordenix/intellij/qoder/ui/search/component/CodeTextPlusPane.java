/*
 * Wraps a CodeTextPane, built without a project or tracking ids, and forwards text, language, copy
 * and selection-colour calls to it. In scrollable mode the rendered code is measured once, at
 * construction. Code taller than 320px gets a 320px viewport with scroll bars as needed. Shorter
 * code gets a viewport exactly as tall as the code, with no scroll bars.
 */
package com.tordenix.intellij.qoder.ui.search.component;

import com.tordenix.intellij.qoder.util.ColorUtil;
import com.intellij.ui.components.JBScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class CodeTextPlusPane extends JPanel {
    /**
     * Maximum viewport height in pixels when scrolling is enabled.
     */
    private static final int EDITOR_MAX_HEIGHT = 320;

    private CodeTextPane codeTextPane;

    private JBScrollPane editorScrollPane;

    public CodeTextPlusPane(String code, String language, boolean scrollable) {
        super(new BorderLayout());
        codeTextPane = new CodeTextPane(null, code, language, null, null, null);
        codeTextPane.setBackground(ColorUtil.getEditorBackgroundColor());
        codeTextPane.setBorder(BorderFactory.createEmptyBorder());
        setBackground(ColorUtil.getEditorBackgroundColor());
        if (scrollable) {
            editorScrollPane = new JBScrollPane(10);
            editorScrollPane.setBackground(codeTextPane.getBackground());
            editorScrollPane.setForeground(codeTextPane.getBackground());
            editorScrollPane.setViewportView(codeTextPane);
            editorScrollPane.setBorder(BorderFactory.createEmptyBorder());
            editorScrollPane.setHorizontalScrollBarPolicy(JBScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            editorScrollPane.setVerticalScrollBarPolicy(JBScrollPane.VERTICAL_SCROLLBAR_NEVER);
            add(editorScrollPane, BorderLayout.CENTER);
            // Example: code rendering 500px tall gets a 320px viewport with a vertical bar, while
            // code 200px tall gets a 200px viewport and no bars. Later setText calls do not
            // recompute this.
            int actualHeight = codeTextPane.getPreferredSize().height;
            if (actualHeight > EDITOR_MAX_HEIGHT) {
                editorScrollPane.setPreferredSize(new Dimension(-1, EDITOR_MAX_HEIGHT));
                editorScrollPane.setPreferredSize(new Dimension(-1, EDITOR_MAX_HEIGHT));
                editorScrollPane.setVerticalScrollBarPolicy(JBScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                editorScrollPane.setHorizontalScrollBarPolicy(JBScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                codeTextPane.validate();
                // 设置滚动条初始位置为0
                if (editorScrollPane.getVerticalScrollBar() != null) {
                    // Deferred with invokeLater so the reset to the top runs after the current
                    // construction work has finished.
                    SwingUtilities.invokeLater(() -> editorScrollPane.getVerticalScrollBar().setValue(0));
                }
            } else {
                Dimension editorDim = codeTextPane.getPreferredSize();
                editorScrollPane.setPreferredSize(new Dimension(-1, editorDim.height));
                editorScrollPane.setVerticalScrollBarPolicy(JBScrollPane.VERTICAL_SCROLLBAR_NEVER);
                editorScrollPane.setHorizontalScrollBarPolicy(JBScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            }
        } else {
            // Without scrolling the pane is added directly, so it takes the full height of the
            // code.
            add(codeTextPane, BorderLayout.CENTER);
        }
    }

    public Color getSelectionColor() {
        return codeTextPane.getSelectionColor();
    }

    public void setText(String text) {
        codeTextPane.setText(text);
    }

    public String getText() {
        return codeTextPane.getText();
    }

    public void setLanguage(String language) {
        codeTextPane.setLanguage(language);
    }

    /**
     * Uses JTextPane's own copy of the current selection; this does not go through the key
     * listener, so no telemetry is sent.
     */
    public void copy() {
        codeTextPane.copy();
    }

    public CodeTextPane getCodeTextPane() {
        return codeTextPane;
    }
}
