// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.impl;

import com.intellij.codeInsight.daemon.GutterMark;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorCustomElementRenderer;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.FoldRegion;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.InlayModel;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.editor.ScrollingModel;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.VisualPosition;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.CaretListener;
import com.intellij.openapi.editor.event.EditorMouseEvent;
import com.intellij.openapi.editor.event.EditorMouseListener;
import com.intellij.openapi.editor.event.SelectionEvent;
import com.intellij.openapi.editor.event.SelectionListener;
import com.intellij.openapi.editor.event.VisibleAreaEvent;
import com.intellij.openapi.editor.event.VisibleAreaListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.EditorGutterComponentEx;
import com.intellij.openapi.editor.ex.FoldingModelEx;
import com.intellij.openapi.editor.ex.MarkupModelEx;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The editor: a text area over the document in a scroll pane, with a gutter for highlighters' icons. One caret, no
 * folding and no soft wraps, so visual positions are logical ones.
 */
public class EditorImpl extends UserDataHolderBase implements EditorEx {
    private final Document document;
    private final Project project;
    private final EditorKind kind;
    private final Disposable disposable = Disposer.newDisposable("editor");
    private final EditorColorsScheme scheme = new EditorColorsManager.Scheme();
    private final MarkupModelImpl markupModel;
    private final Carets carets = new Carets();
    private final Scrolling scrolling = new Scrolling();
    private final Inlays inlays = new Inlays();
    private final Settings settings = new Settings();
    private final Folding folding = new Folding();
    private final List<EditorMouseListener> mouseListeners = new CopyOnWriteArrayList<>();
    private final EditorComponentImpl contentComponent;
    private final JScrollPane scrollPane;
    private final Gutter gutter = new Gutter();
    private final JPanel component = new JPanel(new BorderLayout());
    private VirtualFile file;
    private boolean viewer;
    private boolean oneLineMode;
    private boolean disposed;
    private boolean embeddedIntoDialogWrapper;
    private String contextMenuGroupId = "EditorPopupMenu";
    private CharSequence placeholder;
    private JComponent header;

    public EditorImpl(Document document, boolean viewer, Project project, EditorKind kind, VirtualFile file) {
        this.document = document;
        this.viewer = viewer;
        this.project = project;
        this.kind = kind;
        this.file = file;
        this.markupModel = new MarkupModelImpl(document);
        contentComponent = new EditorComponentImpl(this);
        contentComponent.addCaretListener(carets);
        // Only press, click and release reach the editor mouse listeners; mouseEntered and
        // mouseExited, which the platform also delivers, are never called here.
        contentComponent.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                for (EditorMouseListener l : mouseListeners) l.mousePressed(new EditorMouseEvent(EditorImpl.this, e));
                contextMenu(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                for (EditorMouseListener l : mouseListeners) l.mouseClicked(new EditorMouseEvent(EditorImpl.this, e));
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                for (EditorMouseListener l : mouseListeners) l.mouseReleased(new EditorMouseEvent(EditorImpl.this, e));
                contextMenu(e);
            }
        });
        scrollPane = new JScrollPane(contentComponent);
        scrollPane.setRowHeaderView(gutter);
        scrollPane.getViewport().addChangeListener(scrolling);
        component.add(scrollPane, BorderLayout.CENTER);
        markupModel.addMarkupModelListener(disposable, new Repainter());
        MarkupModelImpl documentMarkup = (MarkupModelImpl) DocumentMarkupModel.forDocument(document, project, true);
        documentMarkup.addMarkupModelListener(disposable, new Repainter());
    }

    private final class Repainter implements com.intellij.openapi.editor.impl.event.MarkupModelListener {
        @Override
        public void afterAdded(com.intellij.openapi.editor.ex.RangeHighlighterEx highlighter) {
            contentComponent.repaint();
            gutter.repaint();
        }

        @Override
        public void beforeRemoved(com.intellij.openapi.editor.ex.RangeHighlighterEx highlighter) {
            afterAdded(highlighter);
        }
    }

    /** Called by the factory when the editor is released. */
    public void release() {
        disposed = true;
        Disposer.dispose(disposable);
        markupModel.removeAllHighlighters();
    }

    public Disposable getDisposable() {
        return disposable;
    }

    /** The highlighters drawn: the document's and this editor's own, by layer. */
    List<RangeHighlighter> highlighters() {
        List<RangeHighlighter> list = new ArrayList<>();
        for (RangeHighlighter h : getFilteredDocumentMarkupModel().getAllHighlighters()) {
            if (((MarkupModelImpl.Highlighter) h).getEditorFilter().avaliableIn(this)) list.add(h);
        }
        Collections.addAll(list, markupModel.getAllHighlighters());
        list.sort((a, b) -> Integer.compare(a.getLayer(), b.getLayer()));
        return list;
    }

    List<Inlay<?>> allInlays() {
        return new ArrayList<>(inlays.all);
    }

    CharSequence getPlaceholder() {
        return placeholder;
    }

    @Override
    public Document getDocument() {
        return document;
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public JComponent getComponent() {
        return component;
    }

    @Override
    public EditorComponentImpl getContentComponent() {
        return contentComponent;
    }

    @Override
    public JComponent getHeaderComponent() {
        return header;
    }

    @Override
    public void setHeaderComponent(JComponent header) {
        if (this.header != null) component.remove(this.header);
        this.header = header;
        if (header != null) component.add(header, BorderLayout.NORTH);
        component.revalidate();
    }

    @Override
    public CaretModel getCaretModel() {
        return carets;
    }

    @Override
    public SelectionModel getSelectionModel() {
        return carets;
    }

    @Override
    public ScrollingModel getScrollingModel() {
        return scrolling;
    }

    @Override
    public MarkupModelEx getMarkupModel() {
        return markupModel;
    }

    @Override
    public MarkupModelEx getFilteredDocumentMarkupModel() {
        // This returns the document's whole markup with no filter applied, unlike the platform's
        // filtered model, which hides highlighters whose editor filter rejects this editor; here
        // that test is made only in highlighters().
        return (MarkupModelEx) DocumentMarkupModel.forDocument(document, project, true);
    }

    @Override
    public InlayModel getInlayModel() {
        return inlays;
    }

    @Override
    public FoldingModelEx getFoldingModel() {
        return folding;
    }

    @Override
    public EditorSettings getSettings() {
        return settings;
    }

    @Override
    public EditorColorsScheme getColorsScheme() {
        return scheme;
    }

    @Override
    public EditorGutterComponentEx getGutter() {
        return gutter;
    }

    @Override
    public EditorKind getEditorKind() {
        return kind;
    }

    @Override
    public int getLineHeight() {
        return contentComponent.getFontMetrics(contentComponent.getFont()).getHeight();
    }

    public int getCharHeight() {
        return contentComponent.getFontMetrics(contentComponent.getFont()).getAscent();
    }

    public int getDescent() {
        return contentComponent.getFontMetrics(contentComponent.getFont()).getDescent();
    }

    public int getAscent() {
        return contentComponent.getFontMetrics(contentComponent.getFont()).getAscent();
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public boolean isViewer() {
        return viewer;
    }

    @Override
    public void setViewer(boolean isViewer) {
        viewer = isViewer;
        contentComponent.setEditable(!isViewer);
    }

    @Override
    public boolean isOneLineMode() {
        return oneLineMode;
    }

    @Override
    public void setOneLineMode(boolean isOneLineMode) {
        oneLineMode = isOneLineMode;
        contentComponent.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), isOneLineMode ? "none" : "insert-break");
        setVerticalScrollbarVisible(!isOneLineMode);
        gutter.setVisible(!isOneLineMode);
    }

    @Override
    public VirtualFile getVirtualFile() {
        return file;
    }

    @Override
    public void setFile(VirtualFile vFile) {
        file = vFile;
    }

    @Override
    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    @Override
    public void setVerticalScrollbarVisible(boolean b) {
        scrollPane.setVerticalScrollBarPolicy(b ? ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED : ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    }

    @Override
    public void setHorizontalScrollbarVisible(boolean b) {
        scrollPane.setHorizontalScrollBarPolicy(b ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }

    @Override
    public void setBackgroundColor(Color color) {
        contentComponent.setBackground(color);
    }

    @Override
    public Color getBackgroundColor() {
        return contentComponent.getBackground();
    }

    @Override
    public void setPlaceholder(CharSequence text) {
        placeholder = text;
        contentComponent.repaint();
    }

    @Override
    public void setContextMenuGroupId(String groupId) {
        contextMenuGroupId = groupId;
    }

    /** A right-click shows the editor's context menu group. */
    private void contextMenu(MouseEvent e) {
        AnAction group = contextMenuGroupId == null || e.isConsumed() || !e.isPopupTrigger() ? null : ActionManager.getInstance().getAction(contextMenuGroupId);
        if (group instanceof ActionGroup) {
            ActionManager.getInstance().createActionPopupMenu(ActionPlaces.EDITOR_POPUP, (ActionGroup) group).getComponent().show(contentComponent, e.getX(), e.getY());
        }
    }

    @Override
    public boolean isEmbeddedIntoDialogWrapper() {
        // Always false here, as nothing in this class sets the field, while the platform reports
        // whether the editor really sits in a dialog wrapper.
        return embeddedIntoDialogWrapper;
    }

    @Override
    public void addEditorMouseListener(EditorMouseListener listener) {
        mouseListeners.add(listener);
    }

    // ---- positions: a visual position is the logical one ----

    private int clamp(int offset) {
        return Math.max(0, Math.min(offset, document.getTextLength()));
    }

    @Override
    public LogicalPosition offsetToLogicalPosition(int offset) {
        offset = clamp(offset);
        int line = document.getLineNumber(offset);
        return new LogicalPosition(line, offset - document.getLineStartOffset(line));
    }

    @Override
    public VisualPosition offsetToVisualPosition(int offset) {
        return logicalToVisualPosition(offsetToLogicalPosition(offset));
    }

    @Override
    public int logicalPositionToOffset(LogicalPosition pos) {
        if (document.getTextLength() == 0 || pos.line < 0) return 0;
        if (pos.line >= document.getLineCount()) return document.getTextLength();
        int start = document.getLineStartOffset(pos.line);
        return Math.min(start + Math.max(pos.column, 0), document.getLineEndOffset(pos.line));
    }

    @Override
    public VisualPosition logicalToVisualPosition(LogicalPosition logicalPos) {
        return new VisualPosition(logicalPos.line, logicalPos.column);
    }

    @Override
    public LogicalPosition visualToLogicalPosition(VisualPosition visiblePos) {
        return new LogicalPosition(visiblePos.line, visiblePos.column);
    }

    @Override
    public Point logicalPositionToXY(LogicalPosition pos) {
        int offset = logicalPositionToOffset(pos);
        Point p = offsetToXY(offset);
        int beyond = pos.column - offsetToLogicalPosition(offset).column;
        // Columns past the line end are measured in widths of 'm', where the platform uses the
        // width of a space; in a proportional font the two differ.
        if (beyond > 0) p.x += beyond * contentComponent.getFontMetrics(contentComponent.getFont()).charWidth('m');
        return p;
    }

    @Override
    public Point visualPositionToXY(VisualPosition visible) {
        return logicalPositionToXY(visualToLogicalPosition(visible));
    }

    @Override
    public LogicalPosition xyToLogicalPosition(Point p) {
        // The point is mapped to a real offset, so a click beyond a line's end gives that line's
        // last column, whereas the platform can return a column in virtual space past the end.
        return offsetToLogicalPosition(contentComponent.viewToModel2D(p));
    }

    /** The top left point of the character at the offset. */
    @Override
    public Point offsetToXY(int offset) {
        offset = clamp(offset);
        try {
            Rectangle2D r = contentComponent.modelToView2D(offset);
            if (r != null) return new Point((int) r.getX(), (int) r.getY());
        } catch (javax.swing.text.BadLocationException ignored) {
        }
        LogicalPosition pos = offsetToLogicalPosition(offset);
        java.awt.Insets insets = contentComponent.getInsets();
        int charWidth = contentComponent.getFontMetrics(contentComponent.getFont()).charWidth('m');
        return new Point(insets.left + pos.column * charWidth, insets.top + pos.line * getLineHeight());
    }

    @Override
    public String toString() {
        return "EditorImpl[" + (file != null ? file.getPath() : document) + "]";
    }

    // ---- the caret, which holds the selection ----

    private final class Carets extends UserDataHolderBase implements CaretModel, Caret, SelectionModel, javax.swing.event.CaretListener {
        private final List<CaretListener> caretListeners = new CopyOnWriteArrayList<>();
        private final List<SelectionListener> selectionListeners = new CopyOnWriteArrayList<>();
        private int lastDot;
        private int lastStart;
        private int lastEnd;

        @Override
        public void caretUpdate(javax.swing.event.CaretEvent e) {
            int dot = e.getDot();
            int start = Math.min(e.getDot(), e.getMark());
            int end = Math.max(e.getDot(), e.getMark());
            if (dot != lastDot) {
                LogicalPosition old = offsetToLogicalPosition(lastDot);
                lastDot = dot;
                CaretEvent event = new CaretEvent(this, old, offsetToLogicalPosition(dot));
                for (CaretListener l : caretListeners) l.caretPositionChanged(event);
            }
            if (start != lastStart || end != lastEnd) {
                SelectionEvent event = new SelectionEvent(EditorImpl.this, lastStart, lastEnd, start, end);
                lastStart = start;
                lastEnd = end;
                for (SelectionListener l : selectionListeners) l.selectionChanged(event);
            }
        }

        @Override
        public EditorImpl getEditor() {
            return EditorImpl.this;
        }

        @Override
        public CaretModel getCaretModel() {
            return this;
        }

        @Override
        public int getOffset() {
            return clamp(contentComponent.getCaretPosition());
        }

        @Override
        public void moveToOffset(int offset) {
            contentComponent.setCaretPosition(clamp(offset));
        }

        @Override
        public void moveToLogicalPosition(LogicalPosition pos) {
            moveToOffset(logicalPositionToOffset(pos));
        }

        @Override
        public LogicalPosition getLogicalPosition() {
            return offsetToLogicalPosition(getOffset());
        }

        @Override
        public VisualPosition getVisualPosition() {
            return offsetToVisualPosition(getOffset());
        }

        @Override
        public Caret getPrimaryCaret() {
            return this;
        }

        @Override
        public Caret getCurrentCaret() {
            return this;
        }

        @Override
        public int getCaretCount() {
            return 1;
        }

        @Override
        public boolean isValid() {
            return !disposed;
        }

        @Override
        public void addCaretListener(CaretListener listener) {
            caretListeners.add(listener);
        }

        @Override
        public void addCaretListener(CaretListener listener, Disposable parentDisposable) {
            caretListeners.add(listener);
            Disposer.register(parentDisposable, () -> caretListeners.remove(listener));
        }

        @Override
        public void removeCaretListener(CaretListener listener) {
            caretListeners.remove(listener);
        }

        @Override
        public int getSelectionStart() {
            return hasSelection() ? clamp(contentComponent.getSelectionStart()) : getOffset();
        }

        @Override
        public int getSelectionEnd() {
            return hasSelection() ? clamp(contentComponent.getSelectionEnd()) : getOffset();
        }

        @Override
        public VisualPosition getSelectionStartPosition() {
            return offsetToVisualPosition(getSelectionStart());
        }

        @Override
        public VisualPosition getSelectionEndPosition() {
            return offsetToVisualPosition(getSelectionEnd());
        }

        @Override
        public String getSelectedText() {
            return hasSelection() ? document.getCharsSequence().subSequence(getSelectionStart(), getSelectionEnd()).toString() : null;
        }

        @Override
        public boolean hasSelection() {
            return contentComponent.getSelectionStart() != contentComponent.getSelectionEnd();
        }

        @Override
        public void setSelection(int startOffset, int endOffset) {
            // Unlike the platform, where setting a selection leaves the caret where it was, here
            // the caret ends at endOffset, because a Swing selection always runs from its mark to
            // the caret.
            contentComponent.setCaretPosition(clamp(startOffset));
            contentComponent.moveCaretPosition(clamp(endOffset));
        }

        @Override
        public void removeSelection() {
            contentComponent.setCaretPosition(getOffset());
        }

        @Override
        public void addSelectionListener(SelectionListener listener) {
            selectionListeners.add(listener);
        }

        @Override
        public void addSelectionListener(SelectionListener listener, Disposable parentDisposable) {
            selectionListeners.add(listener);
            Disposer.register(parentDisposable, () -> selectionListeners.remove(listener));
        }

        @Override
        public void removeSelectionListener(SelectionListener listener) {
            selectionListeners.remove(listener);
        }
    }

    // ---- scrolling ----

    private final class Scrolling implements ScrollingModel, javax.swing.event.ChangeListener {
        private final List<VisibleAreaListener> listeners = new CopyOnWriteArrayList<>();
        private Rectangle last = new Rectangle();

        @Override
        public void stateChanged(javax.swing.event.ChangeEvent e) {
            Rectangle now = getVisibleArea();
            if (now.equals(last)) return;
            VisibleAreaEvent event = new VisibleAreaEvent(EditorImpl.this, last, now);
            last = now;
            for (VisibleAreaListener l : listeners) l.visibleAreaChanged(event);
        }

        @Override
        public Rectangle getVisibleArea() {
            return scrollPane.getViewport().getViewRect();
        }

        @Override
        public void scrollToCaret(ScrollType scrollType) {
            scrollTo(carets.getLogicalPosition(), scrollType);
        }

        @Override
        public void scrollTo(LogicalPosition pos, ScrollType scrollType) {
            Point p = logicalPositionToXY(pos);
            Rectangle target = new Rectangle(p.x, p.y, 1, getLineHeight());
            if (scrollType == ScrollType.CENTER || scrollType == ScrollType.CENTER_UP || scrollType == ScrollType.CENTER_DOWN) {
                Rectangle visible = getVisibleArea();
                target.y = Math.max(0, p.y - visible.height / 2);
                target.height = visible.height;
            }
            contentComponent.scrollRectToVisible(target);
        }

        @Override
        public void addVisibleAreaListener(VisibleAreaListener listener) {
            listeners.add(listener);
        }

        @Override
        public void addVisibleAreaListener(VisibleAreaListener listener, Disposable parentDisposable) {
            listeners.add(listener);
            Disposer.register(parentDisposable, () -> listeners.remove(listener));
        }
    }

    // ---- inlays ----

    private final class Inlays implements InlayModel {
        private final List<InlayImpl<?>> all = new CopyOnWriteArrayList<>();

        /**
         * All three adders drop relatesToPrecedingText and priority, which the platform uses to
         * order inlays at one offset and to decide which side of an insertion there they keep.
         */
        private <T extends EditorCustomElementRenderer> Inlay<T> add(int offset, Inlay.Placement placement, T renderer) {
            if (offset < 0 || offset > document.getTextLength()) return null;
            InlayImpl<T> inlay = new InlayImpl<>(document.createRangeMarker(offset, offset), placement, renderer);
            all.add(inlay);
            contentComponent.repaint();
            return inlay;
        }

        @Override
        public <T extends EditorCustomElementRenderer> Inlay<T> addInlineElement(int offset, boolean relatesToPrecedingText, int priority, T renderer) {
            return add(offset, Inlay.Placement.INLINE, renderer);
        }

        @Override
        public <T extends EditorCustomElementRenderer> Inlay<T> addBlockElement(int offset, boolean relatesToPrecedingText, boolean showAbove, int priority, T renderer) {
            return add(offset, showAbove ? Inlay.Placement.ABOVE_LINE : Inlay.Placement.BELOW_LINE, renderer);
        }

        @Override
        public <T extends EditorCustomElementRenderer> Inlay<T> addAfterLineEndElement(int offset, boolean relatesToPrecedingText, T renderer) {
            return add(offset, Inlay.Placement.AFTER_LINE_END, renderer);
        }

        private List<Inlay<?>> inRange(int startOffset, int endOffset, Inlay.Placement... placements) {
            List<Inlay<?>> list = new ArrayList<>();
            for (InlayImpl<?> inlay : all) {
                if (!inlay.isValid() || inlay.getOffset() < startOffset || inlay.getOffset() > endOffset) continue;
                for (Inlay.Placement p : placements) if (inlay.placement == p) list.add(inlay);
            }
            return list;
        }

        @Override
        public List<Inlay<?>> getInlineElementsInRange(int startOffset, int endOffset) {
            return inRange(startOffset, endOffset, Inlay.Placement.INLINE);
        }

        @Override
        public List<Inlay<?>> getBlockElementsInRange(int startOffset, int endOffset) {
            return inRange(startOffset, endOffset, Inlay.Placement.ABOVE_LINE, Inlay.Placement.BELOW_LINE);
        }

        @Override
        public List<Inlay<?>> getAfterLineEndElementsInRange(int startOffset, int endOffset) {
            return inRange(startOffset, endOffset, Inlay.Placement.AFTER_LINE_END);
        }
    }

    private final class InlayImpl<T extends EditorCustomElementRenderer> extends UserDataHolderBase implements Inlay<T> {
        private final RangeMarker marker;
        private final Placement placement;
        private final T renderer;

        InlayImpl(RangeMarker marker, Placement placement, T renderer) {
            this.marker = marker;
            this.placement = placement;
            this.renderer = renderer;
        }

        @Override
        public EditorImpl getEditor() {
            return EditorImpl.this;
        }

        @Override
        public T getRenderer() {
            return renderer;
        }

        @Override
        public int getOffset() {
            return marker.getStartOffset();
        }

        @Override
        public boolean isValid() {
            return marker.isValid() && inlays.all.contains(this);
        }

        @Override
        public int getWidthInPixels() {
            return renderer.calcWidthInPixels(this);
        }

        @Override
        public int getHeightInPixels() {
            return renderer.calcHeightInPixels(this);
        }

        /** Inline at its offset, after the end of its line, or a band above (kept inside the text) or below its line. */
        @Override
        public Rectangle getBounds() {
            if (!isValid()) return null;
            int offset = Math.min(getOffset(), document.getTextLength());
            Point p = offsetToXY(offset);
            int lineHeight = getLineHeight();
            switch (placement) {
                case AFTER_LINE_END:
                    int line = offsetToLogicalPosition(offset).line;
                    Point end = offsetToXY(document.getTextLength() == 0 ? 0 : document.getLineEndOffset(line));
                    return new Rectangle(end.x + lineHeight / 2, end.y, getWidthInPixels(), lineHeight);
                case ABOVE_LINE:
                    return new Rectangle(contentComponent.getInsets().left, Math.max(0, p.y - getHeightInPixels()), getWidthInPixels(), getHeightInPixels());
                case BELOW_LINE:
                    // A block inlay is drawn over the neighbouring line rather than pushing lines
                    // apart as the platform's editor does.
                    return new Rectangle(contentComponent.getInsets().left, p.y + lineHeight, getWidthInPixels(), getHeightInPixels());
                default:
                    // An inline inlay is drawn over the text at its offset; the platform's editor
                    // instead makes room for it, moving the following text right.
                    return new Rectangle(p.x, p.y, getWidthInPixels(), lineHeight);
            }
        }

        @Override
        public void update() {
            // Only repaints, since no space is kept for inlays here; the platform's update also
            // recomputes the inlay's size and relays out the text around it.
            contentComponent.repaint();
        }

        @Override
        public void repaint() {
            contentComponent.repaint();
        }

        @Override
        public void dispose() {
            inlays.all.remove(this);
            marker.dispose();
            contentComponent.repaint();
        }
    }

    // ---- settings, folding and the gutter ----

    private final class Settings implements EditorSettings {
        private int lineCursorWidth = 2;

        @Override
        public int getTabSize(Project project) {
            // The text area's tab size is given whatever the project, whereas the platform reads
            // it from the project's code style.
            return contentComponent.getTabSize();
        }

        @Override
        public boolean isUseTabCharacter(Project project) {
            // Always false here, ignoring the project's code style, which the platform consults
            // for this.
            return false;
        }

        @Override
        public int getLineCursorWidth() {
            return lineCursorWidth;
        }

        @Override
        public void setLineCursorWidth(int width) {
            lineCursorWidth = width;
            contentComponent.putClientProperty("caretWidth", width);
        }
    }

    private static final class Folding implements FoldingModelEx {
        @Override
        public FoldRegion[] getAllFoldRegions() {
            return FoldRegion.EMPTY_ARRAY;
        }

        @Override
        public void runBatchFoldingOperation(Runnable operation) {
            operation.run();
        }
    }

    private final class Gutter extends EditorGutterComponentEx {
        /**
         * A fixed width, where the platform's gutter sizes itself to its icons and line numbers.
         */
        private static final int WIDTH = 18;

        Gutter() {
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    int line = xyToLogicalPosition(new Point(0, e.getY())).line;
                    // A click runs the action of the first mark on the line that has one, wherever
                    // on the strip it lands; the platform picks the icon under the pointer.
                    for (GutterMark mark : getGutterRenderers(line)) {
                        AnAction action = ((GutterIconRenderer) mark).getClickAction();
                        if (action == null) continue;
                        com.intellij.openapi.actionSystem.DataContext context = com.intellij.ide.DataManager.getInstance().getDataContext(contentComponent);
                        action.actionPerformed(AnActionEvent.createFromAnAction(action, e, "ICON_NAVIGATION", context));
                        return;
                    }
                }
            });
        }

        @Override
        public List<GutterMark> getGutterRenderers(int line) {
            List<GutterMark> marks = new ArrayList<>();
            for (RangeHighlighter h : highlighters()) {
                GutterIconRenderer r = h.getGutterIconRenderer();
                if (r != null && h.isValid() && offsetToLogicalPosition(h.getStartOffset()).line == line) marks.add(r);
            }
            return marks;
        }

        @Override
        public String getToolTipText(MouseEvent e) {
            for (GutterMark mark : getGutterRenderers(xyToLogicalPosition(new Point(0, e.getY())).line)) {
                if (mark.getTooltipText() != null) return mark.getTooltipText();
            }
            return null;
        }

        @Override
        public Dimension getPreferredSize() {
            return new Dimension(WIDTH, contentComponent.getPreferredSize().height);
        }

        @Override
        protected void paintComponent(Graphics g) {
            g.setColor(contentComponent.getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            setToolTipText("");
            for (RangeHighlighter h : highlighters()) {
                GutterIconRenderer r = h.getGutterIconRenderer();
                Icon icon = r == null || !h.isValid() ? null : r.getIcon();
                if (icon == null) continue;
                Point p = offsetToXY(h.getStartOffset());
                // All icons of a line are drawn at one centred spot, so several overlap, where the
                // platform's gutter lays them side by side.
                icon.paintIcon(this, g, (WIDTH - icon.getIconWidth()) / 2, p.y + (getLineHeight() - icon.getIconHeight()) / 2);
            }
        }
    }
}
