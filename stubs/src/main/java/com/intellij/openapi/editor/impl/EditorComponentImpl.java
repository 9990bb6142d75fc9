// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.colors.EditorFontType;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.markup.CustomHighlighterRenderer;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DocumentFilter;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * A text area showing an editor's document. Keys typed change the document (in a "Typing" command), and the document's changes, from
 * wherever they come, are copied into the text area; the editor's highlighters, inlays and placeholder are drawn
 * over the text.
 */
public class EditorComponentImpl extends JTextArea implements DataProvider {
    private final EditorImpl editor;
    private boolean syncing;

    public EditorComponentImpl(EditorImpl editor) {
        this.editor = editor;
        Document document = editor.getDocument();
        setText(document.getText());
        setCaretPosition(0);
        setFont(editor.getColorsScheme().getFont(EditorFontType.PLAIN));
        setEditable(!editor.isViewer());
        setTabSize(4);
        getActionMap().put(DefaultEditorKit.copyAction, editorAction("EditorCopy"));
        getActionMap().put(DefaultEditorKit.pasteAction, editorAction("EditorPaste"));
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
                if (syncing) fb.insertString(offset, string, attr);
                else edit(offset, offset, string);
            }

            @Override
            public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
                if (syncing) fb.remove(offset, length);
                else edit(offset, offset + length, "");
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                if (syncing) fb.replace(offset, length, text, attrs);
                else edit(offset, offset + length, text == null ? "" : text);
            }
        });
        document.addDocumentListener(new DocumentListener() {
            @Override
            public void documentChanged(DocumentEvent e) {
                copy(e);
            }
        }, editor.getDisposable());
    }

    public EditorImpl getEditor() {
        return editor;
    }

    /** The copy and paste keys perform the editor's actions, so the handlers registered for them take part. */
    private Action editorAction(String id) {
        return new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (id.equals("EditorPaste") && !isEditable()) return;
                ActionManager.getInstance().tryToExecute(ActionManager.getInstance().getAction(id), null, EditorComponentImpl.this, ActionPlaces.KEYBOARD_SHORTCUT, true);
            }
        };
    }

    /** Typed input runs as the "Typing" command, as in the IDE. */
    @Override
    protected void processKeyEvent(KeyEvent e) {
        if (e.getID() != KeyEvent.KEY_TYPED || Character.isISOControl(e.getKeyChar()) || !isEditable() || ApplicationManager.getApplication() == null) super.processKeyEvent(e);
        else CommandProcessor.getInstance().executeCommand(editor.getProject(), () -> super.processKeyEvent(e), "Typing", null);
    }

    /** A change typed into the text area, made to the document. */
    private void edit(int start, int end, String text) {
        Runnable change = () -> editor.getDocument().replaceString(start, end, text);
        try {
            if (ApplicationManager.getApplication() != null) ApplicationManager.getApplication().runWriteAction(change);
            else change.run();
        } catch (RuntimeException e) {
            UIManager.getLookAndFeel().provideErrorFeedback(this);
        }
    }

    /** A change of the document, copied into the text area. */
    private synchronized void copy(DocumentEvent e) {
        syncing = true;
        try {
            ((AbstractDocument) getDocument()).replace(e.getOffset(), e.getOldLength(), e.getNewFragment().toString(), null);
        } catch (BadLocationException ex) {
            setText(editor.getDocument().getText());
        } finally {
            syncing = false;
        }
    }

    @Override
    public Object getData(String dataId) {
        switch (dataId) {
            case "editor":
            case "host.editor":
                return editor;
            case "project":
                return editor.getProject();
            case "virtualFile":
                return editor.getVirtualFile();
            case "caret":
                return editor.getCaretModel().getPrimaryCaret();
            case "psi.File":
            case "psi.Element": {
                PsiFile psi = editor.getVirtualFile() == null || editor.getProject() == null ? null : PsiManager.getInstance(editor.getProject()).findFile(editor.getVirtualFile());
                return psi == null || dataId.equals("psi.File") ? psi : psi.findElementAt(editor.getCaretModel().getOffset());
            }
            default:
                return null;
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            for (RangeHighlighter h : editor.highlighters()) {
                if (!h.isValid()) continue;
                TextAttributes attributes = h.getTextAttributes();
                // Only the background colour of the attributes is drawn; foreground colour, font
                // style and effects such as underlines, which the platform's editor renders, are
                // ignored.
                if (attributes != null && attributes.getBackgroundColor() != null) {
                    Color c = attributes.getBackgroundColor();
                    // The background goes on translucent over text already painted, whereas the
                    // platform's editor paints it opaque beneath the text.
                    g2.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 90));
                    paintRange(g2, h.getStartOffset(), h.getEndOffset(), h.getTargetArea() == HighlighterTargetArea.LINES_IN_RANGE);
                }
                CustomHighlighterRenderer renderer = h.getCustomRenderer();
                if (renderer != null) renderer.paint(editor, h, g2);
            }
            for (Inlay<?> inlay : editor.allInlays()) {
                Rectangle bounds = inlay.getBounds();
                if (bounds != null) inlay.getRenderer().paint(inlay, g2, bounds, new TextAttributes());
            }
            CharSequence placeholder = editor.getPlaceholder();
            if (placeholder != null && getDocument().getLength() == 0) {
                g2.setColor(Color.GRAY);
                g2.drawString(placeholder.toString(), getInsets().left, getInsets().top + g2.getFontMetrics().getAscent());
            }
        } finally {
            g2.dispose();
        }
    }

    private void paintRange(Graphics2D g, int start, int end, boolean wholeLines) {
        Document document = editor.getDocument();
        if (document.getTextLength() == 0) return;
        start = Math.max(0, Math.min(start, document.getTextLength()));
        end = Math.max(start, Math.min(end, document.getTextLength()));
        int lineHeight = editor.getLineHeight();
        for (int line = document.getLineNumber(start); line <= document.getLineNumber(end); line++) {
            int from = wholeLines ? document.getLineStartOffset(line) : Math.max(start, document.getLineStartOffset(line));
            int to = wholeLines ? document.getLineEndOffset(line) : Math.min(end, document.getLineEndOffset(line));
            Point a = editor.offsetToXY(from);
            int x2 = wholeLines ? getWidth() : editor.offsetToXY(to).x;
            g.fillRect(wholeLines ? 0 : a.x, a.y, Math.max(x2 - (wholeLines ? 0 : a.x), 2), lineHeight);
        }
    }
}
