package com.tordenix.intellij.cosy.editor.render.provider;

import com.tordenix.intellij.cosy.editor.render.HighlighterDrawUtil;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.tordenix.intellij.cosy.util.DiffUtil;
import com.tordenix.intellij.cosy.util.EditorUtil;
import com.tordenix.intellij.cosy.util.StringUtils;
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

import icons.LingmaIcons;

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

import org.jetbrains.annotations.Nullable;

/**
 * Shows content in an embedded editor field with inserted text highlighted, floated over the
 * owning editor's content component. Disposing it removes its highlighters, the panel and any
 * icon.
 */
public class DiffFloatingPanel extends JPanel implements Disposable {


    /**
     * Horizontal length in pixels of the arrow that paint draws to the left of the panel's left
     * edge when needArrow is set.
     */
    public static final int ARROW_WIDTH = 4;
    EditorTextField editorField;
    JLabel iconLabel;
    Editor ownEditor;
    @Getter
    String content;
    @Getter
    List<LineFragment> diffResult;

    @Getter
    String minIndent;

    /**
     * Grows on every setupInnerHighlighter call and is disposed in dispose.
     */
    List<RangeHighlighter> highlighters = new ArrayList<>();


    boolean needArrow;

    public DiffFloatingPanel(String content, List<LineFragment> diffResult, Editor ownEditor) {
        this(content, diffResult, ownEditor, false);

    }

    /**
     * setup builds the document from content, so content must be assigned before it runs.
     */
    public DiffFloatingPanel(String content, List<LineFragment> diffResult, Editor ownEditor, boolean needArrow) {
        setLayout(new BorderLayout());

        this.ownEditor = ownEditor;
        this.content = content;
        if (ownEditor != null) {
            // paint fills with getBackground, so with a null editor the panel keeps the default
            // Swing background.
            setBackground(TextDiffType.INSERTED.getIgnoredColor(ownEditor));
        }
        this.diffResult = diffResult;

        this.needArrow = needArrow;
        setup();

    }

    /**
     * Creates a new DiffFloatingPanel with specified properties.
     *
     * @param content    The content to be displayed in the panel.
     * @param diffResult The list of line fragments representing differences.
     * @param ownEditor  The editor to associate with the panel.
     * @param needArrow  Flag to determine if an arrow should be shown.
     * @param minIndent  The minimum indentation level.
     */
    public DiffFloatingPanel(
            final String content, final List<LineFragment> diffResult, final Editor ownEditor, final boolean needArrow,
            final String minIndent) {
        // Assigned after delegation, so setup never sees minIndent; it is only exposed through the
        // getter.
        this(content, diffResult, ownEditor, needArrow);

        this.minIndent = minIndent;
    }

    /**
     * Creates a DiffFloatingPanel for inserting a single word.
     *
     * @param content   The content to be displayed in the panel.
     * @param ownEditor The editor to associate with the panel.
     * @return A new DiffFloatingPanel instance.
     */
    public static DiffFloatingPanel createOneWordInsertPanel(String content, Editor ownEditor) {
        List<LineFragment> diffResult = new ArrayList<>();
        List<DiffFragment> innerFragments = new ArrayList<>();

        // Side 1 is empty (0..0) and side 2 covers the whole content, so the entire text shows as
        // one insertion on panel line 0.
        innerFragments.add(new DiffFragmentImpl(0, 0, 0, content.length()));
        LineFragment fragment = new LineFragmentImpl(0, 0, 0, 1, 0, 0, 0,
                content.length(), innerFragments);
        diffResult.add(fragment);
        return new DiffFloatingPanel(content, diffResult, ownEditor);
    }

    /**
     * Creates a DiffFloatingPanel for displaying multiline changes.
     *
     * @param content    The content to be displayed in the panel.
     * @param diffResult The list of line fragments representing differences.
     * @param ownEditor  The editor to associate with the panel.
     * @return A new DiffFloatingPanel instance.
     */
    public static DiffFloatingPanel createMultiLineChangePanel(
            final String content,
            final List<LineFragment> diffResult, final Editor ownEditor) {
        return createMultiLineChangePanel(content, diffResult, ownEditor, false);
    }

    /**
     * Creates a DiffFloatingPanel for displaying multiline changes.
     *
     * @param content    The content to be displayed in the panel.
     * @param diffResult The list of line fragments representing differences.
     * @param ownEditor  The editor to associate with the panel.
     * @param trimIndent Flag to determine if indentation should be trimmed.
     * @return A new DiffFloatingPanel instance.
     */
    public static DiffFloatingPanel createMultiLineChangePanel(
            final String content,
            final List<LineFragment> diffResult, final Editor ownEditor, final boolean trimIndent) {
        return createMultiLineChangePanel(content, diffResult, ownEditor, trimIndent, false);
    }

    /**
     * Creates a DiffFloatingPanel for displaying multiline changes.
     *
     * @param content    The content to be displayed in the panel.
     * @param diffResult The list of line fragments representing differences.
     * @param ownEditor  The editor to associate with the panel.
     * @param trimIndent Flag to determine if indentation should be trimmed.
     * @param needArrow  Flag to determine if an arrow should be shown.
     * @return A new DiffFloatingPanel instance, or null if diffResult is empty.
     */
    public static DiffFloatingPanel createMultiLineChangePanel(
            final String content,
            final List<LineFragment> diffResult, final Editor ownEditor, final boolean trimIndent,
            final boolean needArrow) {
        // An empty diff yields null, so callers must handle a missing panel.
        if (diffResult.isEmpty()) {
            return null;
        }
        // Union of the side-2 line ranges, end exclusive. Fragments [2,4) and [5,7) give 2..7, so
        // unchanged line 4 is copied too.
        int startLine = Integer.MAX_VALUE;
        int endLine = 0;

        for (LineFragment fragment : diffResult) {
            startLine = Math.min(startLine, fragment.getStartLine2());
            endLine = Math.max(endLine, fragment.getEndLine2());
        }

        // The limit -1 keeps trailing empty strings, so indices still match document lines when
        // content ends with a newline.
        String[] lines = content.split("\n", -1);
        StringBuilder sb = new StringBuilder();

        String minIndent = getMinIndent(trimIndent, startLine, endLine, lines);

        // lineOffsets[k] is the number of characters trimmed from line startLine + k.
        int[] lineOffsets = new int[endLine - startLine];


        for (int i = startLine; i < endLine; i++) {
            String line = lines[i];
            int lineIndex = i - startLine;
            if (trimIndent && minIndent != null) {
                // Blank lines and lines with a different indent prefix are kept whole with offset
                // 0.
                if (!line.trim().isEmpty() && line.startsWith(minIndent)) {
                    line = line.substring(minIndent.length());
                    lineOffsets[lineIndex] = minIndent.length();
                } else {
                    lineOffsets[lineIndex] = 0;
                }
            } else {
                lineOffsets[lineIndex] = 0;
            }
            sb.append(line).append("\n");
        }

        // Drops the newline added after the last line. An empty range leaves the builder empty.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        // Character offset of startLine in content, assuming single-character separators. Lines
        // "ab" and "cde" before it give 3 + 4 = 7.
        int lineStartOffset = 0;
        for (int i = 0; i < startLine; i++) {
            lineStartOffset += lines[i].length() + 1;
        }

        List<LineFragment> newDiffResult = new ArrayList<>();
        int removeStartOffset = 0;
        int removeEndOffset = 0;

        for (int i = 0; i < diffResult.size(); i++) {
            LineFragment fragment = diffResult.get(i);

            // Key is the cumulative length through the end of line j, newline included, counted
            // from the fragment's first line. Value is the indent removed up to that line. Two
            // lines "    ab" and "    c" with a four-space indent give {7=4, 13=8}. Insertion
            // order keeps keys ascending, which getLineOffset relies on.
            Map<Integer, Integer> lineOffsetMap = new LinkedHashMap<>();
            int charOffset = 0;
            int lineTotalLength = 0;
            for (int j = fragment.getStartLine2(); j < fragment.getEndLine2(); j++) {
                int fragmentStartLine = j - startLine;
                charOffset += lineOffsets[fragmentStartLine];
                lineTotalLength += lines[j].length() + 1;
                lineOffsetMap.put(lineTotalLength, charOffset);
            }

            // Moves the fragment into panel coordinates: lines by -startLine and offsets by
            // -lineStartOffset.
            LineFragment newFragment = DiffUtil.addOffset(fragment, -startLine, -lineStartOffset);
            // Offsets are only rebuilt when this fragment's lines actually lost indentation.
            if (trimIndent && charOffset > 0 && minIndent != null) {
                int startOffset2 = newFragment.getStartOffset2();

                int endOffset2 = newFragment.getEndOffset2();
                List<DiffFragment> innerFragments = new ArrayList<>();
                if (fragment.getInnerFragments() != null) {

                    for (DiffFragment innerFragment : fragment.getInnerFragments()) {
                        Integer innerLineStartOffset = getLineOffset(lineOffsetMap, innerFragment.getStartOffset2());
                        // Null means the offset lies past the last line of the fragment and is
                        // treated as no removal.
                        innerLineStartOffset = innerLineStartOffset == null ? 0 : innerLineStartOffset;
                        Integer innerLineEndOffset = getLineOffset(lineOffsetMap, innerFragment.getEndOffset2());
                        innerLineEndOffset = innerLineEndOffset == null ? 0 : innerLineEndOffset;
                        innerFragments.add(new DiffFragmentImpl(innerFragment.getStartOffset1(),
                                innerFragment.getEndOffset1(),
                                innerFragment.getStartOffset2() - innerLineStartOffset,
                                innerFragment.getEndOffset2() - innerLineEndOffset));
                        removeStartOffset += innerLineStartOffset;
                        removeEndOffset += innerLineEndOffset;
                    }
                } else {
                    // Null inner fragments stay null, and the highlighter then gets none.
                    innerFragments = fragment.getInnerFragments();
                }

                // shift the right-side offsets by the removed indentation
                newFragment = new LineFragmentImpl(newFragment.getStartLine1(), newFragment.getEndLine1(),
                        newFragment.getStartLine2(), newFragment.getEndLine2(), newFragment.getStartOffset1(),
                        newFragment.getEndOffset1(), startOffset2 - removeStartOffset, endOffset2 - removeEndOffset,
                        innerFragments);
            }

            newDiffResult.add(newFragment);
        }
        // The panel receives the trimmed text and fragments already in panel coordinates.
        return new DiffFloatingPanel(sb.toString(), newDiffResult, ownEditor, needArrow, minIndent);
    }

    /**
     * Calculates the minimum indentation level from a range of lines.
     *
     * @param trimIndent Flag to determine if indentation should be trimmed.
     * @param startLine  The starting line index.
     * @param endLine    The ending line index.
     * @param lines      The array of lines.
     * @return The minimum indentation string, or null if trimIndent is false or all lines are blank.
     */
    @Nullable
    public static String getMinIndent(final boolean trimIndent, final int startLine,
                                      final int endLine, final String[] lines) {
        // Compares indent lengths only, so a single tab beats two spaces. The startsWith check in
        // the caller then skips lines whose indent uses other characters.
        String minIndent = null;
        if (trimIndent) {
            for (int i = startLine; i < endLine; i++) {
                String line = lines[i];

                if (!line.trim().isEmpty()) {
                    String indent = StringUtils.countLeadingLength(line, StringUtils.TAB_SPACE_PATTERN);
                    if (minIndent == null || indent.length() < minIndent.length()) {
                        minIndent = indent;
                    }
                }
            }
        }
        return minIndent;
    }

    /**
     * Retrieves the removed indentation for the first entry whose cumulative length is not less than the given offset.
     *
     * @param lineOffsetMap A map of cumulative line lengths to the indentation removed up to that line.
     * @param line          The character offset to look up.
     * @return The removed indentation, or null if not found.
     */
    private static Integer getLineOffset(final Map<Integer, Integer> lineOffsetMap, final int line) {
        // Returns the first entry whose key is at least the offset. An offset exactly at a line's
        // newline maps to that line.
        for (Map.Entry<Integer, Integer> entry : lineOffsetMap.entrySet()) {
            if (line <= entry.getKey()) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Shows the panel under a specific offset in the editor.
     *
     * @param offset        The offset in the editor where the panel should be shown.
     * @param marginOffset  The margin offset to apply.
     * @param withIcon      Whether to show an icon with the panel.
     */
    public void showUnderAtOffset(int offset, int marginOffset, final boolean withIcon) {
        VisualPosition vp = ownEditor.offsetToVisualPosition(offset);
        Point point = ownEditor.visualPositionToXY(vp);
        // One line height down, so the panel sits below the line holding the offset.
        point.y += ownEditor.getLineHeight();
        showUnderAtPoint(point, marginOffset, withIcon);
    }

    /**
     * Shows the panel under a specific point in the editor.
     *
     * @param point        The point in the editor where the panel should be shown.
     * @param marginOffset The margin offset to apply.
     * @param withIcon     Whether to show an icon with the panel.
     */
    public void showUnderAtPoint(Point point, final int marginOffset, final boolean withIcon) {
        // Container.add first detaches a component from its current parent, so repeated calls do
        // not duplicate the field or the panel.
        add(editorField, BorderLayout.CENTER);
        ownEditor.getContentComponent().add(this);

        if (editorField.getEditor() != null && editorField.getEditor() instanceof EditorEx) {
            ((EditorEx) editorField.getEditor()).setVerticalScrollbarVisible(false);
            ((EditorEx) editorField.getEditor()).setHorizontalScrollbarVisible(false);
        }

        setupInnerHighlighter();
        // Size follows the embedded field's preferred size, and marginOffset shifts the panel
        // down.
        setBounds(point.x, point.y + marginOffset, editorField.getPreferredSize().width,
                editorField.getPreferredSize().height);

        if (withIcon) {
            showIconAtPoint(point, marginOffset);
        }
    }

    /**
     * Shows the panel inside at a specific position in the editor.
     *
     * @param point    The point in the editor where the panel should be shown.
     * @param onlyInsert Whether the panel is placed without the horizontal shift.
     */
    public void showInsideAtPosition(final Point point, final boolean onlyInsert) {
        add(editorField, BorderLayout.CENTER);
        ownEditor.getContentComponent().add(this);
        if (editorField.getEditor() != null && editorField.getEditor() instanceof EditorEx) {
            ((EditorEx) editorField.getEditor()).setVerticalScrollbarVisible(false);
            ((EditorEx) editorField.getEditor()).setHorizontalScrollbarVisible(false);
        }

        setupInnerHighlighter();
        // Shifted 4 px right unless onlyInsert is set.
        setBounds(point.x + (onlyInsert ? 0 : 4), point.y, editorField.getPreferredSize().width,
                editorField.getPreferredSize().height);
    }

    /**
     * Sets up the panel by creating a new document and text field.
     */
    private void setup() {
        // On early return editorField stays null, which dispose checks before removing the panel.
        if (EditorFactory.getInstance() == null) {
            return;
        }
        Document newDocument = EditorFactory.getInstance().createDocument(content);
        editorField = EditorUtil.createTextField(ownEditor, newDocument);
        if (editorField == null || editorField.getEditor() == null) {
            return;
        }

        editorField.setBackground(ColorUtil.getEditorBackgroundColor());

        final Editor innerEditor = editorField.getEditor();
        if (innerEditor instanceof EditorImpl) {
            // The inner editor is released through Disposer when this panel is disposed.
            Disposer.register(this, ((EditorImpl) innerEditor).getDisposable());
        }

        add(editorField, BorderLayout.CENTER);
    }

    /**
     * Sets up the inner highlighter for the text field.
     */
    private void setupInnerHighlighter() {
        Editor innerEditor = editorField.getEditor();
        if (innerEditor == null) {
            return;
        }

        // Replaces the background set in setup with the owning editor's fragment background.
        editorField.setBackground(EditorFragmentComponent.getBackgroundColor(ownEditor, false));
        for (final LineFragment fragment : diffResult) {
            // Side-2 ranges are already in panel coordinates, so they index lines of the inner
            // editor.
            LineRange insertRange = new LineRange(fragment.getStartLine2(), fragment.getEndLine2());

            List<RangeHighlighter> innerHighlighters = HighlighterDrawUtil.createInsertionHighlighters(innerEditor,
                    insertRange,
                    fragment.getInnerFragments(), TextDiffType.INSERTED, true);
            highlighters.addAll(innerHighlighters);
        }

    }

    @Override
    public void dispose() {
        // Highlighters go first, and the panel is detached only if the field was created.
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
     * Shows an icon at a specific point in the editor.
     *
     * @param point        The point in the editor where the icon should be shown.
     * @param marginOffset The margin offset to apply.
     */
    public void showIconAtPoint(final Point point, int marginOffset) {
        iconLabel = new JLabel(LingmaIcons.NesReplaceDiffGreyIcon);
        ownEditor.getContentComponent().add(iconLabel);

        Dimension size = iconLabel.getPreferredSize();
        // Places the icon left of the point, centred on point.y and shifted by half the margin. A
        // 16 px icon with margin 10 gets y = point.y - 8 + 5.
        iconLabel.setBounds(point.x - size.width, point.y - size.height / 2 + (marginOffset / 2), size.width,
                size.height);
    }

    /**
     * Paints the panel with rounded corners and a border.
     *
     * @param g The graphics context to paint with.
     */
    @Override
    public void paint(Graphics g) {
        // Works on a copy, so the clip and hints do not leak to the caller; it is disposed at the
        // end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Create a rounded shape for clipping
        RectangularShape roundedRectangle = new RoundRectangle2D.Float(
                0, 0, getWidth(), getHeight(), 8, 8);

        // Set clipping area
        g2.setClip(roundedRectangle);

        // Set background color
        g2.setColor(getBackground());
        // Fills inside the rounded clip before the children paint, so the corners stay unpainted.
        g2.fillRect(0, 0, getWidth(), getHeight());

        // Let the panel paint its content
        super.paint(g2);

        // Clear clipping
        g2.setClip(null);

        // Set border color
        Color color = ColorUtil.getDiffTypeBorderColor(ownEditor, TextDiffType.INSERTED);

        g2.setColor(color);

        // Draw the border with rounded corners
        g2.draw(roundedRectangle);

        // Drawn after the clip is cleared, so the rounded clip cannot cut it. It is a
        // left-pointing triangle from y 8 to 14 with its tip at x = -ARROW_WIDTH, y 11.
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
