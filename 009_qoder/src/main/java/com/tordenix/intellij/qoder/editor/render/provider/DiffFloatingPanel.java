/*
 * Shows proposed new text in a small embedded editor field, highlighted as inserted and floated
 * over the host editor's content component. The static factories build the panel from text plus
 * line fragments. createMultiLineChangePanel cuts out the side-2 lines the fragments cover, can
 * strip their shared leading indent, and rebases fragment lines and offsets onto the cut text. The
 * constructor's setup builds the inner document and field; a show method must then attach the
 * panel, create its highlighters and size it. dispose undoes that attachment, and paint draws a
 * rounded bordered outline with an optional arrow.
 */
package com.tordenix.intellij.qoder.editor.render.provider;

import com.tordenix.intellij.qoder.editor.render.HighlighterDrawUtil;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.DiffUtil;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.StringUtils;
import com.intellij.codeInsight.hint.EditorFragmentComponent;
import com.intellij.diff.fragments.DiffFragment;
import com.intellij.diff.fragments.DiffFragmentImpl;
import com.intellij.diff.fragments.LineFragment;
import com.intellij.diff.fragments.LineFragmentImpl;
import com.intellij.diff.util.LineRange;
import com.intellij.diff.util.TextDiffType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.VisualPosition;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.EditorTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.Getter;

public class DiffFloatingPanel extends JPanel implements Disposable {
    /**
     * Width in pixels of the arrow triangle painted at the panel's left edge; showInsideAtPosition
     * shifts the panel right by this amount when it is not insert-only.
     */
    public static final int ARROW_WIDTH = 4;

    EditorTextField editorField;
    JLabel iconLabel;
    Editor ownEditor;
    @Getter
    String content;
    @Getter
    List<LineFragment> diffResult;
    /**
     * Filled by setupInnerHighlighter and released in dispose.
     */
    List<RangeHighlighter> highlighters = new ArrayList<>();
    /**
     * Common indent removed by createMultiLineChangePanel; null when trimming was off or every
     * line in the range was blank.
     */
    @Getter
    String minIndent;
    boolean needArrow;

    public DiffFloatingPanel(String content, List<LineFragment> diffResult, Editor ownEditor) {
        this(content, diffResult, ownEditor, false);
    }

    /**
     * The background is taken from the inserted diff colour only when a host editor is given.
     * setup must run after content is assigned because it builds the inner document from it.
     */
    public DiffFloatingPanel(String content, List<LineFragment> diffResult, Editor ownEditor, boolean needArrow) {
        setLayout(new BorderLayout());
        this.ownEditor = ownEditor;
        this.content = content;
        if (ownEditor != null) {
            setBackground(TextDiffType.INSERTED.getIgnoredColor(ownEditor));
        }
        this.diffResult = diffResult;
        this.needArrow = needArrow;
        setup();
    }

    public DiffFloatingPanel(String content, List<LineFragment> diffResult, Editor ownEditor, boolean needArrow, String minIndent) {
        this(content, diffResult, ownEditor, needArrow);
        this.minIndent = minIndent;
    }

    public static DiffFloatingPanel createOneWordInsertPanel(String content, Editor ownEditor) {
        List<LineFragment> diffResult = new ArrayList<>();
        List<DiffFragment> innerFragments = new ArrayList<>();
        innerFragments.add(new DiffFragmentImpl(0, 0, 0, content.length()));
        LineFragment fragment = new LineFragmentImpl(0, 0, 0, 1, 0, 0, 0, content.length(), innerFragments);
        diffResult.add(fragment);
        return new DiffFloatingPanel(content, diffResult, ownEditor);
    }

    public static DiffFloatingPanel createMultiLineChangePanel(String content,
                                                               List<LineFragment> diffResult,
                                                               Editor ownEditor) {
        return createMultiLineChangePanel(content, diffResult, ownEditor, false);
    }

    public static DiffFloatingPanel createMultiLineChangePanel(String content,
                                                               List<LineFragment> diffResult,
                                                               Editor ownEditor, boolean trimIndent) {
        return createMultiLineChangePanel(content, diffResult, ownEditor, trimIndent, false);
    }

    /**
     * Returns null for an empty fragment list, so callers must check the result.
     */
    public static DiffFloatingPanel createMultiLineChangePanel(String content,
                                                               List<LineFragment> diffResult,
                                                               Editor ownEditor, boolean trimIndent, boolean needArrow) {
        if (diffResult.isEmpty()) {
            return null;
        }
        int startLine = Integer.MAX_VALUE;
        int endLine = 0;
        for (LineFragment fragment : diffResult) {
            startLine = Math.min(startLine, fragment.getStartLine2());
            endLine = Math.max(endLine, fragment.getEndLine2());
        }
        // The -1 limit keeps trailing empty strings, so array indices stay equal to fragment line
        // numbers even when the content ends with a newline.
        String[] lines = content.split("\n", -1);
        StringBuilder sb = new StringBuilder();
        // trim lines
        String minIndent = null;
        // Blank lines are skipped, and the shortest leading run from
        // StringUtils.countLeadingLength becomes minIndent. Only its length is compared, so a line
        // whose prefix differs from it keeps its indent through the startsWith check below.
        if (trimIndent) {
            for (int i = startLine; i < endLine; i++) {
                String line = lines[i];
                if (!line.trim().isEmpty()) {
                    var indent = StringUtils.countLeadingLength(line, StringUtils.TAB_SPACE_PATTERN);
                    if (minIndent == null || indent.length() < minIndent.length()) {
                        minIndent = indent;
                    }
                }
            }
        }
        // Records, per cut line, how many leading characters were removed: minIndent's length or
        // 0.
        int[] lineOffsets = new int[endLine - startLine];
        for (int i = startLine; i < endLine; i++) {
            String line = lines[i];
            int lineIndex = i - startLine;

            if (trimIndent && minIndent != null && !line.trim().isEmpty() && line.startsWith(minIndent)) {
                line = line.substring(minIndent.length());
                lineOffsets[lineIndex] = minIndent.length();
            } else {
                lineOffsets[lineIndex] = 0;
            }
            sb.append(line).append("\n");
        }
        // Drops the final newline so the panel shows exactly endLine - startLine lines with no
        // empty line after them.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        // Character offset of startLine in the full content: each earlier line's length plus one
        // for its newline. For lines "ab" and "c" with startLine 2 this gives 3 + 2 = 5.
        int lineStartOffset = 0;
        for (int i = 0; i < startLine; i++) {
            lineStartOffset += lines[i].length() + 1;
        }
        List<LineFragment> newDiffResult = new ArrayList<>();
        int removeStartOffset = 0;
        int removeEndOffset = 0;
        for (int i = 0; i < diffResult.size(); i++) {
            LineFragment fragment = diffResult.get(i);
            // Keys are cumulative lengths of this fragment's lines, newlines included; values are
            // total characters removed through that line. Insertion order keeps the keys
            // ascending. With a 4-character indent and lines of 10 and 6 characters, the map is
            // {11:4, 18:8}.
            Map<Integer, Integer> lineOffsetMap = new LinkedHashMap<>();
            int charOffset = 0;
            int lineTotalLength = 0;
            for (int j = fragment.getStartLine2(); j < fragment.getEndLine2(); j++) {
                int fragmentStartLine = j - startLine;
                charOffset += lineOffsets[fragmentStartLine];
                lineTotalLength += lines[j].length() + 1;
                lineOffsetMap.put(lineTotalLength, charOffset);
            }
            // DiffUtil.addOffset is passed -startLine and -lineStartOffset, the line and character
            // position where the cut text begins.
            LineFragment newFragment = DiffUtil.addOffset(fragment, -startLine, -lineStartOffset);
            // The inner offsets are only rebuilt when indent was actually stripped from this
            // fragment's lines.
            if (trimIndent && charOffset > 0 && minIndent != null) {
                int startOffset2 = newFragment.getStartOffset2();
                int endOffset2 = newFragment.getEndOffset2();
                List<DiffFragment> innerFragments = new ArrayList<>();
                if (fragment.getInnerFragments() != null) {
                    for (DiffFragment innerFragment : fragment.getInnerFragments()) {
                        // Each inner side-2 offset has the removal count of the first line whose
                        // cumulative end is at or past it subtracted. In the example above, an
                        // offset of 12 passes the key 11 and stops at 18, so 8 is subtracted,
                        // giving 4. A null lookup, for an offset past every line, subtracts
                        // nothing.
                        Integer innerLineStartOffset = getLineOffset(lineOffsetMap, innerFragment.getStartOffset2());
                        innerLineStartOffset = innerLineStartOffset == null ? 0 : innerLineStartOffset;
                        Integer innerLineEndOffset = getLineOffset(lineOffsetMap, innerFragment.getEndOffset2());
                        innerLineEndOffset = innerLineEndOffset == null ? 0 : innerLineEndOffset;
                        innerFragments.add(new DiffFragmentImpl(innerFragment.getStartOffset1(), innerFragment.getEndOffset1(),
                                innerFragment.getStartOffset2() - innerLineStartOffset, innerFragment.getEndOffset2() - innerLineEndOffset));
                        // These totals are declared outside the fragment loop. They keep growing
                        // across inner fragments and across later fragments, and the running sums
                        // are what the rebuilt fragment subtracts from its own side-2 offsets.
                        removeStartOffset += innerLineStartOffset;
                        removeEndOffset += innerLineEndOffset;
                    }
                } else {
                    // With no inner fragments, the list passed on stays null.
                    innerFragments = fragment.getInnerFragments();
                }
                newFragment = new LineFragmentImpl(newFragment.getStartLine1(), newFragment.getEndLine1(),
                        newFragment.getStartLine2(), newFragment.getEndLine2(),
                        newFragment.getStartOffset1(), newFragment.getEndOffset1(),
                        startOffset2 - removeStartOffset, endOffset2 - removeEndOffset, innerFragments);
            }
            newDiffResult.add(newFragment);
        }
        return new DiffFloatingPanel(sb.toString(), newDiffResult, ownEditor, needArrow, minIndent);
    }

    /**
     * Returns the value of the first entry whose key is at least the given offset, relying on the
     * ascending key order. Returns null when the offset lies beyond the last line.
     */
    private static Integer getLineOffset(Map<Integer, Integer> lineOffsetMap, int line) {
        for (Map.Entry<Integer, Integer> entry : lineOffsetMap.entrySet()) {
            if (line <= entry.getKey()) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Places the panel's top-left corner one line height below the visual position of the offset.
     */
    public void showUnderAtOffset(int offset, int marginOffset, boolean withIcon) {
        var vp = ownEditor.offsetToVisualPosition(offset);
        var point = ownEditor.visualPositionToXY(vp);
        point.y += ownEditor.getLineHeight();
        showUnderAtPoint(point, marginOffset, withIcon);
    }

    /**
     * Adding the field to the centre again replaces the copy setup placed there. The panel joins
     * the host content component, and its size is the field's preferred size, moved down by
     * marginOffset. Highlighters are created on each call, so the field from setup must exist.
     */
    public void showUnderAtPoint(Point point, int marginOffset, boolean withIcon) {
        add(editorField, BorderLayout.CENTER);
        ownEditor.getContentComponent().add(this);
        if (editorField.getEditor() != null && editorField.getEditor() instanceof EditorEx) {
            ((EditorEx) editorField.getEditor()).setVerticalScrollbarVisible(false);
            ((EditorEx) editorField.getEditor()).setHorizontalScrollbarVisible(false);
        }
        setupInnerHighlighter();
        this.setBounds(point.x, point.y + marginOffset, editorField.getPreferredSize().width, editorField.getPreferredSize().height);
        if (withIcon) {
            showIconAtPoint(point, marginOffset);
        }
    }

    /**
     * Same attach-and-highlight steps as showUnderAtPoint, but without a margin or icon. The x
     * shift leaves room for the arrow when the panel is not insert-only.
     */
    public void showInsideAtPosition(Point point, boolean onlyInsert) {
        add(editorField, BorderLayout.CENTER);
        ownEditor.getContentComponent().add(this);
        if (editorField.getEditor() != null && editorField.getEditor() instanceof EditorEx) {
            ((EditorEx) editorField.getEditor()).setVerticalScrollbarVisible(false);
            ((EditorEx) editorField.getEditor()).setHorizontalScrollbarVisible(false);
        }
        setupInnerHighlighter();
        this.setBounds(point.x + (onlyInsert ? 0 : ARROW_WIDTH), point.y,
                editorField.getPreferredSize().width, editorField.getPreferredSize().height);
    }

    /**
     * Returns early, leaving the field absent, when there is no EditorFactory or no field editor.
     * Registering the inner editor's disposable under this panel ties its release to the panel's
     * disposal.
     */
    private void setup() {
        if (EditorFactory.getInstance() == null) {
            return;
        }
        Document newDocument = EditorFactory.getInstance().createDocument(content);
        editorField = EditorUtil.createTextField(ownEditor, newDocument);
        if (editorField == null || editorField.getEditor() == null) {
            return;
        }
        editorField.setBackground(ColorUtil.getEditorBackgroundColor());
        Editor innerEditor = editorField.getEditor();
        if (innerEditor instanceof EditorImpl) {
            Disposer.register(this, ((EditorImpl) innerEditor).getDisposable());
        }
        add(editorField, BorderLayout.CENTER);
    }

    /**
     * The side-2 line ranges can be drawn directly in the inner editor because the fragments
     * already use the panel text's coordinates.
     */
    private void setupInnerHighlighter() {
        Editor innerEditor = editorField.getEditor();
        if (innerEditor == null) {
            return;
        }
        editorField.setBackground(EditorFragmentComponent.getBackgroundColor(ownEditor, false));
        for (LineFragment fragment : diffResult) {
            LineRange insertRange = new LineRange(fragment.getStartLine2(), fragment.getEndLine2());
            List<RangeHighlighter> innerHighlighters = HighlighterDrawUtil.createInsertionHighlighters(
                    innerEditor, insertRange, fragment.getInnerFragments(), TextDiffType.INSERTED, true);
            highlighters.addAll(innerHighlighters);
        }
    }

    /**
     * The panel is removed from the host only if a field was created. The icon is removed only if
     * showIconAtPoint placed one.
     */
    @Override
    public void dispose() {
        for (RangeHighlighter highlighter : highlighters) {
            highlighter.dispose();
        }
        if (editorField != null) {
            ownEditor.getContentComponent().remove(this);
        }
        if (iconLabel != null) {
            ownEditor.getContentComponent().remove(iconLabel);
        }
    }

    /**
     * Places the icon just left of the point, with its vertical centre at point.y + marginOffset /
     * 2.
     */
    public void showIconAtPoint(Point point, int marginOffset) {
        iconLabel = new JLabel(QoderIcons.NesReplaceDiffGreyIcon);
        ownEditor.getContentComponent().add(iconLabel);
        var size = iconLabel.getPreferredSize();
        iconLabel.setBounds(point.x - size.width, point.y - size.height / 2 + marginOffset / 2, size.width, size.height);
    }

    /**
     * Works on a copy of the Graphics, so the antialias hint and clip do not leak to the caller.
     * Background and children are painted inside the rounded clip with 8-pixel arcs. The clip is
     * then cleared so the border stroke is not cut off.
     */
    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        RectangularShape roundedRectangle = new RoundRectangle2D.Float(0, 0, getWidth(), getHeight(), 8, 8);
        g2.setClip(roundedRectangle);
        g2.setColor(getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
        super.paint(g2);
        g2.setClip(null);
        Color color = ColorUtil.getDiffTypeBorderColor(ownEditor, TextDiffType.INSERTED);
        g2.setColor(color);
        g2.draw(roundedRectangle);

        // The triangle's tip is ARROW_WIDTH pixels left of the left edge at y 11, and its base
        // runs along that edge from y 8 to y 14.
        if (needArrow) {
            double topX = roundedRectangle.getX();
            double topY = roundedRectangle.getY();
            int[] xPoints = {(int) topX, (int) topX - ARROW_WIDTH, (int) topX};
            int[] yPoints = {(int) topY + 8, (int) topY + 11, (int) topY + 14};
            g2.setColor(ColorUtil.getDiffTypeBorderColor(ownEditor, TextDiffType.INSERTED));
            g2.fillPolygon(xPoints, yPoints, 3);
        }

        g2.dispose();
    }
}
