/*
 * Builds editor range highlighters that mark diff results inside an IntelliJ editor: line-level
 * and inline highlighters for deleted and inserted text, plus one custom-painted border around a
 * multi-line change. Deletion and insertion methods turn DiffFragment offsets, which are relative
 * to the start of the range's first line, into absolute document offsets. Then they delegate to
 * DiffDrawUtil, sometimes swapping in a WordHighlighterRenderer. For a RewriteCodeAction, line
 * fragments pass through DiffUtil.addOffset with the edit's start line and offset.
 * getStartAndEndDiffPoint turns them into a pixel box, which drawSectionHighlight hands to
 * MultiLineBorderHighlightRender.
 */
package com.tordenix.intellij.qoder.editor.render;

import com.tordenix.intellij.qoder.core.lsp.model.model.RewriteCodeAction;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.CosyDiffDrawUtil;
import com.tordenix.intellij.qoder.util.DiffUtil;
import com.tordenix.intellij.qoder.util.DocumentUtils;
import com.intellij.diff.fragments.DiffFragment;
import com.intellij.diff.fragments.LineFragment;
import com.intellij.diff.util.DiffDrawUtil;
import com.intellij.diff.util.LineRange;
import com.intellij.diff.util.TextDiffType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.CustomHighlighterRenderer;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.util.TextRange;
import com.intellij.ui.scale.JBUIScale;
import com.intellij.util.ui.GraphicsUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.diff.util.TextDiffType.DELETED;

public class HighlighterDrawUtil {

  private static final Logger LOG = Logger.getInstance(HighlighterDrawUtil.class);

  /**
   * Inner fragment offsets on side 1 are added to the start offset of range.start. fullyDelete is
   * a boxed Boolean that is unboxed in the first test, so it must not be null. For each fragment,
   * two inline DELETED highlighter sets are added over the same span: one left as created, and one
   * whose renderer is replaced by a WordHighlighterRenderer with no foreground colour.
   */
  @NotNull
  public static List<RangeHighlighter> createDeletionHighlighters(
      @NotNull Editor editor,
      @NotNull LineRange range,
      @Nullable List<? extends DiffFragment> innerFragments,
      Boolean fullyDelete) {
    boolean enableWords = innerFragments != null;
    List<RangeHighlighter> highlighters = new ArrayList<>();

    // The whole-line DELETED highlight is added only when the caller asks for full deletion and
    // the range covers at least one line.
    if (fullyDelete && !range.isEmpty()) {
      highlighters.addAll(DiffDrawUtil.createHighlighter(
          editor, range.start, range.end, DELETED, enableWords));
    }

    if (innerFragments != null) {
      Document doc = editor.getDocument();
      int offset = doc.getLineStartOffset(range.start);
      for (DiffFragment fragment : innerFragments) {
        int start = offset + fragment.getStartOffset1();
        int end = offset + fragment.getEndOffset1();
        List<RangeHighlighter> innerHighlighters =
            DiffDrawUtil.createInlineHighlighter(editor, start, end, DELETED);
        highlighters.addAll(innerHighlighters);

        List<RangeHighlighter> deleteHighlighters = DiffDrawUtil.createInlineHighlighter(editor, start, end,
            DELETED);
        for (RangeHighlighter customRenderer: deleteHighlighters) {
          customRenderer.setCustomRenderer(new WordHighlighterRenderer(null, null, true, null));
        }
        highlighters.addAll(deleteHighlighters);
      }
    }

    return highlighters;
  }

  /**
   * Only fragments that start at the same offset on both sides and are longer on side 1 are
   * handled. For these, only the trailing part that side 2 lacks is highlighted. Example: line
   * start 100, start1 = start2 = 4, end2 = 7, end1 = 10 gives a highlight over 107..110. The
   * foreground colour is read at the start offset and passed to the renderer, or null when
   * ColorUtil finds none.
   */
  @NotNull
  public static List<RangeHighlighter> createDeletionWordHighlighters(
      @NotNull Editor editor,
      @NotNull LineRange range,
      @NotNull List<? extends DiffFragment> innerFragments
  ) {
    List<RangeHighlighter> highlighters = new ArrayList<>();
    Document doc = editor.getDocument();
    int offset = doc.getLineStartOffset(range.start);
    for (DiffFragment fragment : innerFragments) {
      if (fragment.getStartOffset1() == fragment.getStartOffset2() &&
          fragment.getEndOffset1() > fragment.getEndOffset2()) {
        int start = offset + fragment.getEndOffset2();
        int end = offset + fragment.getEndOffset1();
        ColorUtil.HighlightResult result = ColorUtil.getHighlightColor(editor, start);
        Color foreColor = result == null ? null : result.getForegroundColor();
        List<RangeHighlighter> deleteHighlighters = DiffDrawUtil.createInlineHighlighter(editor, start, end,
            DELETED);
        for (RangeHighlighter customRenderer: deleteHighlighters) {
          customRenderer.setCustomRenderer(new WordHighlighterRenderer(null, null, true, foreColor));
        }
        highlighters.addAll(deleteHighlighters);
      }
    }

    return highlighters;
  }

  /**
   * Same as the full overload with isInlay false, so fragment offsets are taken from side 1.
   */
  @NotNull
  public static List<RangeHighlighter> createInsertionHighlighters(
      @NotNull Editor editor,
      @NotNull LineRange range,
      @Nullable List<? extends DiffFragment> innerFragments,
      TextDiffType diffType) {
    return createInsertionHighlighters(editor, range, innerFragments, diffType, false);
  }

  /**
   * Returns an empty immutable list when range.start is not a line of the document, before any
   * line offset is looked up. Otherwise the line-level highlight uses diffType when the range is
   * non-empty, then inner fragments are mapped from the start of range.start.
   */
  @NotNull
  public static List<RangeHighlighter> createInsertionHighlighters(
      @NotNull Editor editor,
      @NotNull LineRange range,
      @Nullable List<? extends DiffFragment> innerFragments,
      TextDiffType diffType,
      boolean isInlay) {
    if (editor.getDocument().getLineCount() <= range.start) {
      return List.of();
    }

    boolean enableWords = innerFragments != null;
    List<RangeHighlighter> highlighters = new ArrayList<>();

    if (!range.isEmpty()) {
      highlighters.addAll(DiffDrawUtil.createHighlighter(editor, range.start, range.end, diffType, enableWords));
    }

    if (innerFragments != null) {
      Document doc = editor.getDocument();
      int offset = doc.getLineStartOffset(range.start);
      for (DiffFragment fragment : innerFragments) {
        // A fragment with an empty side-2 span inserts nothing. Outside inlay mode it is drawn
        // through createDeletionHighlighters, which gets the full fragment list and fullyDelete
        // false, so no extra line-level highlight is added there.
        boolean onlyDelete = fragment.getEndOffset2() - fragment.getStartOffset2() == 0;
        if (!isInlay && onlyDelete) {
          highlighters.addAll(createDeletionHighlighters(editor, range, innerFragments, false));
          continue;
        }
        // inlay text uses the new-side offsets, the document itself the old-side ones
        int start = offset + (isInlay ? fragment.getStartOffset2() : fragment.getStartOffset1());
        int end = offset + (isInlay ? fragment.getEndOffset2() : fragment.getEndOffset1());
        int offsetEnd = editor.getDocument().getTextLength();
        // The inline highlighter is skipped when start is negative, when start is past end, or
        // when start is past the document length. end itself is not compared with the length.
        if (start >= 0 && start <= end && start <= offsetEnd) {
          List<RangeHighlighter> innerHighlighters = DiffDrawUtil.createInlineHighlighter(editor, start, end, diffType);
          highlighters.addAll(innerHighlighters);
        }
      }
    }

    return highlighters;
  }

  /**
   * Each translated fragment with an empty side-1 line range is skipped, because it removes no
   * original lines. The others get unified chunk highlighters built from the fragment's own inner
   * fragments. The border around the whole change is appended last, when a box could be computed.
   */
  public static List<RangeHighlighter> createMultilineHighlight(@NotNull Editor editor,
                                                                @NotNull List<LineFragment> diffResult, RewriteCodeAction item) {
    List<RangeHighlighter> highlighters = new ArrayList<>();
    int offsetOfStartLine = editor.getDocument().getLineStartOffset(item.getEditRange().getStart().getLine());
    for (LineFragment fragment : diffResult) {
      LineFragment lineFragment = DiffUtil.addOffset(fragment, item.getEditRange().getStart().getLine(), offsetOfStartLine);
      boolean isInsert = lineFragment.getStartLine1() == lineFragment.getEndLine1();
      if (isInsert) {
        continue;
      }
      LineRange lineRange = new LineRange(lineFragment.getStartLine1(), lineFragment.getEndLine1());
      List<RangeHighlighter> deleteHighlighters = CosyDiffDrawUtil.createUnifiedChunkHighlighters(editor, lineRange, null,
          fragment.getInnerFragments());
      highlighters.addAll(deleteHighlighters);
    }

    RangeHighlighter innerHighlighter = HighlighterDrawUtil.createMultilineInnerHighlight(editor, diffResult, item, true);
    if (innerHighlighter != null) {
      highlighters.add(innerHighlighter);
    }
    return highlighters;
  }

  /**
   * Computes the change box from the diff and draws it; returns null when the box is null.
   */
  public static RangeHighlighter createMultilineInnerHighlight(@NotNull Editor editor,
                                                         @NotNull List<LineFragment> diffResult, RewriteCodeAction item, boolean needRoundRect) {
    DiffChangeRange changeRange = HighlighterDrawUtil.getStartAndEndDiffPoint(editor, diffResult, item);
    return createMultilineInnerHighlight(editor, changeRange, needRoundRect);
  }

  /**
   * A null range yields null and no highlighter is added to the markup model.
   */
  public static RangeHighlighter createMultilineInnerHighlight(@NotNull Editor editor,
                                                               DiffChangeRange changeRange, boolean needRoundRect) {
    if (changeRange == null) {
      return null;
    }

    return drawSectionHighlight(editor, changeRange.minStartOffset, changeRange.maxEndOffset,
        changeRange.startPoint, changeRange.endPoint, needRoundRect);
  }

  /**
   * Finds the document lines touched by the diff and the pixel box around them. Returns null when
   * diffResult is empty. minStartOffset is the first non-blank offset over those lines, and
   * maxEndOffset is their largest line end.
   */
  public static DiffChangeRange getStartAndEndDiffPoint(@NotNull Editor editor,
                                                        @NotNull List<LineFragment> diffResult, RewriteCodeAction item) {
    Point startPoint = null;
    Point endPoint = null;
    int minStartOffset = Integer.MAX_VALUE;
    int maxEndOffset = -1;
    int offsetOfStartLine = editor.getDocument().getLineStartOffset(item.getEditRange().getStart().getLine());
    int startChangeLine = Integer.MAX_VALUE;
    int endChangeLine = -1;
    for (LineFragment fragment : diffResult) {
      LineFragment lineFragment = DiffUtil.addOffset(fragment, item.getEditRange().getStart().getLine(), offsetOfStartLine);
      if (lineFragment.getStartLine1() == lineFragment.getEndLine1()) {
        int line = Math.max(lineFragment.getStartLine1(), 0);
        line = line >= editor.getDocument().getLineCount() ? editor.getDocument().getLineCount() - 1: line;
        int startLineOffset = DocumentUtils.getSafeLineStartOffset(editor.getDocument(), line);
        int endLineOffset = DocumentUtils.getSafeLineEndOffset(editor.getDocument(), line);
        int startValidCharOffset = getStartValidCharOffset(editor.getDocument(), startLineOffset);
        minStartOffset = Math.min(minStartOffset, startValidCharOffset);
        maxEndOffset = Math.max(maxEndOffset, endLineOffset);
        startChangeLine = Math.min(startChangeLine, line);
        endChangeLine = Math.max(endChangeLine, line - 1);
      } else {
        // Every original line the fragment replaces is counted, with offsets taken through the
        // safe DocumentUtils accessors.
        for (int line = lineFragment.getStartLine1(); line < lineFragment.getEndLine1(); line++) {
          int startLineOffset = DocumentUtils.getSafeLineStartOffset(editor.getDocument(), line);
          int endLineOffset = DocumentUtils.getSafeLineEndOffset(editor.getDocument(), line);
          int startValidCharOffset = getStartValidCharOffset(editor.getDocument(), startLineOffset);
          minStartOffset = Math.min(minStartOffset, startValidCharOffset);
          maxEndOffset = Math.max(maxEndOffset, endLineOffset);
          startChangeLine = Math.min(startChangeLine, line);
          endChangeLine = Math.max(endChangeLine, line);
        }
      }
    }

    if (startChangeLine == Integer.MAX_VALUE) {
      return null;
    }

    if (endChangeLine < startChangeLine) {
      endChangeLine = startChangeLine;
    }

    // Each line in the range widens the box. The top-left takes the smallest y and the leftmost
    // first non-blank x, and the bottom-right takes the largest y and the largest line-end x. The
    // first line's Point objects are stored and then changed in place.
    for (int i = startChangeLine; i <= endChangeLine; i++) {
      int startLineOffset = editor.getDocument().getLineStartOffset(i);
      int endLineOffset = editor.getDocument().getLineEndOffset(i);
      String lineText = editor.getDocument().getText(new TextRange(startLineOffset, endLineOffset));
      int startValidCharOffset = getStartValidCharOffset(editor.getDocument(), startLineOffset);
      Point start = editor.visualPositionToXY(editor.offsetToVisualPosition(startValidCharOffset));
      Point end = editor.visualPositionToXY(editor.offsetToVisualPosition(endLineOffset));
      // empty lines must not pull the left edge of the border
      if (lineText.isEmpty()) {
        start.x = Integer.MAX_VALUE;
      }
      if (startPoint == null) {
        startPoint = start;
      } else {
        if (start.y < startPoint.y) {
          startPoint.y = start.y;
        }
        if (start.x < startPoint.x) {
          startPoint.x = start.x;
        }
      }
      if (endPoint == null) {
        endPoint = end;
      } else {
        if (end.y > endPoint.y) {
          endPoint.y = end.y;
        }
        if (end.x > endPoint.x) {
          endPoint.x = end.x;
        }
      }
    }
    if (startPoint == null) {
      return null;
    }
    // When every line in the range is empty, no line supplied a left edge, so the box starts at x
    // 0.
    if (startPoint.x == Integer.MAX_VALUE) {
      startPoint.x = 0;
    }
    return new DiffChangeRange(startPoint, endPoint, minStartOffset, maxEndOffset);
  }

  /**
   * Smallest side-1 start line over the translated fragments; returns Integer.MAX_VALUE when
   * diffResult is empty.
   */
  public static int getFirstOriginStartLine(@NotNull Editor editor,
                                            @NotNull List<LineFragment> diffResult, RewriteCodeAction item) {
    int minStartLine = Integer.MAX_VALUE;
    int offsetOfStartLine = editor.getDocument().getLineStartOffset(item.getEditRange().getStart().getLine());
    for (LineFragment fragment : diffResult) {
      LineFragment lineFragment = DiffUtil.addOffset(fragment, item.getEditRange().getStart().getLine(), offsetOfStartLine);
      minStartLine = Math.min(minStartLine, lineFragment.getStartLine1());
    }
    return minStartLine;
  }

  /**
   * Skips spaces and tabs from startOffset but stops at a newline or at the end of the text.
   * Example: a line "   foo" starting at offset 10 gives 13, and an empty line gives its own start
   * offset.
   */
  public static int getStartValidCharOffset(Document document, int startOffset) {
    int validCharOffset = startOffset;
    while (validCharOffset < document.getTextLength() &&
        Character.isWhitespace(document.getCharsSequence().charAt(validCharOffset)) &&
        document.getCharsSequence().charAt(validCharOffset) != '\n') {
      validCharOffset += 1;
    }
    return validCharOffset;
  }

  /**
   * The highlighter has no text attributes, so only the custom renderer paints, on layer 6000 over
   * exactly startOffset..endOffset. The points are fixed when the renderer is created.
   */
  public static RangeHighlighter drawSectionHighlight(@NotNull Editor editor, int startOffset, int endOffset,
                                                      Point startPoint, Point endPoint, boolean needRoundRect) {
    MarkupModel markupModel = editor.getMarkupModel();
    RangeHighlighter rangeHighlighter = markupModel.addRangeHighlighter(startOffset, endOffset, 6000,
        null, HighlighterTargetArea.EXACT_RANGE);
    rangeHighlighter.setCustomRenderer(new MultiLineBorderHighlightRender(startPoint, endPoint, needRoundRect));
    return rangeHighlighter;
  }


  /**
   * Pixel corners of the change box together with the document span used for the border
   * highlighter; Lombok generates the accessors and constructors.
   */
  @Data
  @AllArgsConstructor
  @NoArgsConstructor
  public static class DiffChangeRange {
    Point startPoint;
    Point endPoint;
    int minStartOffset;
    int maxEndOffset;
  }

  /**
   * Paints a one-pixel border in the DELETED diff border colour, rounded or square.
   */
  static class MultiLineBorderHighlightRender implements CustomHighlighterRenderer {

    Point startPoint;
    Point endPoint;
    boolean needRoundRect;

    public MultiLineBorderHighlightRender(Point startPoint, Point endPoint, boolean needRoundRect) {
      this.startPoint = startPoint;
      this.endPoint = endPoint;
      this.needRoundRect = needRoundRect;
    }

    /**
     * Width is endPoint.x - startPoint.x. Height adds one line height, because the y of the last
     * line is its top edge. Example: startPoint (40, 100), endPoint (300, 140), line height 20
     * gives a 260 x 60 box before scaling. Only the size and the 8-pixel corner arc go through
     * JBUIScale; the origin is used as stored.
     */
    public void paint(@NotNull Editor editor, @NotNull RangeHighlighter rangeHighlighter, @NotNull Graphics graphics) {
      int xEndPoint = endPoint.x - startPoint.x;
      int yEndPoint = endPoint.y - startPoint.y + editor.getLineHeight();
      Graphics2D gcs = (Graphics2D) graphics;
      GraphicsUtil.setupRoundedBorderAntialiasing(gcs);
      gcs.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      gcs.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
      gcs.setColor(ColorUtil.getDiffTypeBorderColor(editor, DELETED));
      gcs.setStroke(new BasicStroke(1));
      if (needRoundRect) {
        gcs.drawRoundRect(startPoint.x, startPoint.y, JBUIScale.scale(xEndPoint), JBUIScale.scale(yEndPoint),
                JBUIScale.scale(8), JBUIScale.scale(8));
      } else {
        gcs.drawRect(startPoint.x, startPoint.y, JBUIScale.scale(xEndPoint), JBUIScale.scale(yEndPoint));
      }
    }
  }

}
