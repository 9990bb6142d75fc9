/*
 * Shows one inline diff hunk inside an IntelliJ editor and lets the user accept or reject it.
 * Removed lines become DELETED line highlighters, and inserted lines appear in a read-only
 * embedded editor placed in a block inlay, with a floating action panel showing "index / total".
 * The constructor renders at once, counts lines and subscribes to a project message-bus topic, so
 * that when a sibling component of the same request and file is reported the counters are
 * renumbered. `ready()` adds hover tracking so the renderer can choose which block's panel to
 * show. `accept()` writes the hunk into the document, saves it, disposes, and sends telemetry
 * before an optional callback; `reject()` disposes and sends telemetry before its optional
 * callback.
 */
package com.tordenix.intellij.cosy.ui.ineditordiff;

import com.tordenix.intellij.cosy.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.cosy.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.cosy.service.TelemetryService;
import com.tordenix.intellij.cosy.service.enums.TextChangeTypeEnum;
import com.tordenix.intellij.cosy.service.model.BaseTextChangeSourceMetric;
import com.tordenix.intellij.cosy.service.model.TextChangeContext;
import com.tordenix.intellij.cosy.ui.diff.ComponentInlayAlignment;
import com.tordenix.intellij.cosy.ui.diff.ComponentInlayRenderer;
import com.tordenix.intellij.cosy.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.topic.DiffOperationNotifier;
import com.tordenix.intellij.cosy.util.EditorUtil;
import com.tordenix.intellij.cosy.util.FileUtil;
import com.tordenix.intellij.cosy.util.LanguageUtil;
import com.intellij.diff.fragments.LineFragment;
import com.intellij.diff.util.DiffDrawUtil;
import com.intellij.diff.util.DiffUtil;
import com.intellij.diff.util.TextDiffType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.EditorTextField;
import com.intellij.util.messages.MessageBusConnection;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Pair;
import kotlin.TuplesKt;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Inline Diff 单个变化处理组件
 */
public class InlineDiffSingleChangeComponent implements Disposable {

    /**
     * 当前变化
     */
    @Getter
    private final InEditorDiffRenderer.InlineDiffLineFragment change;

    /** 标记当前change 的总数量 */
    @Getter
    @Setter
    private int totalChangeCounts;
    /** 标记当前change的index */
    @Getter
    @Setter
    private int currentChangeIndex;

    /** 关联的requestId */
    private final String requestId;

    /** 关联的sessionId */
    private final String sessionId;

    /** 编辑器 */
    private final Editor editor;

    /** JetBrains project */
    @Getter
    private final Project project;

    /**
     * 替换后的代码
     */
    private final String newText;

    /**
     * 文件类型
     */
    private final FileType fileType;

    /**
     * 操作按钮面板
     */
    private InlineDiffActionPanel actionButtonPanel;

    /**
     * 判断是否已经被销毁
     */
    private final AtomicBoolean disposed = new AtomicBoolean(false);

    /**
     * 判断是否已经被初始化
     */
    private final AtomicBoolean init = new AtomicBoolean(false);

    /**
     * 面板鼠标监听器
     */
    private MouseAdapter panelMouseListener;

    /**
     * InlineDiff change 的回调函数
     */
    private final InlineDiffChangeCallback changeCallback;

    /**
     * 高亮器和inlay，分别表示需要更改的原始代码和替代代码的位置
     */
    private List<RangeHighlighter> highlighters;

    /**
     * Embedded editor inlay showing the inserted lines; stays null when the hunk inserts nothing,
     * and is disposed in `dispose()`.
     */
    private Inlay<ComponentInlayRenderer> inlay;

    private static final Logger log = Logger.getInstance(InlineDiffSingleChangeComponent.class);

    /**
     * Number of inserted lines (endLine2 - startLine2), clamped to at least 0 by `initLinesCnt()`.
     */
    @Getter
    private Long addedLines;

    /**
     * Stays null until `accept()` runs, then holds the value returned by `applyChangeToDocument`.
     */
    @Getter
    private Long addedChars;

    /**
     * Number of removed lines (endLine1 - startLine1), with no clamping.
     */
    @Getter
    private Long deletedLines;

    /**
     * diff 的数据来源，主要用作埋点。默认为inline_edit
     */
    private String source;

    /**
     * All fields must be assigned before `initRender()`, because rendering reads change, newText,
     * fileType and the counters to build the panel label.
     */
    public InlineDiffSingleChangeComponent(Editor editor, Project project, String requestId, String sessionId,
                                           String newText, InEditorDiffRenderer.InlineDiffLineFragment change,
                                           int totalChangeCounts, int currentChangeIndex, FileType fileType,
                                           InlineDiffChangeCallback changeCallback, String source) {
        this.change = change;
        this.editor = editor;
        this.requestId = requestId;
        this.sessionId = sessionId;
        this.project = project;
        this.newText = newText;
        this.totalChangeCounts = totalChangeCounts;
        this.currentChangeIndex = currentChangeIndex;
        this.fileType = fileType;
        this.changeCallback = changeCallback;
        this.source = source;

        this.initRender();

        this.initLinesCnt();

        // 监听 topic
        MessageBusConnection messageBusConnection = this.project.getMessageBus().connect();

        // Every diff-operation notification on the project bus reaches `operate`, which ignores
        // components of other requests or files.
        messageBusConnection.subscribe(DiffOperationNotifier.DIFF_OPERATION_NOTIFICATION,
                (DiffOperationNotifier) this::operate);

    }

    /**
     * Renumbers this hunk after a sibling hunk has been resolved. Example: this component is 3 /
     * 5; a sibling at index 1 is resolved, so index becomes 2, total becomes 4 and the label reads
     * "2 / 4". If the sibling had index 4, the index stays 3 and the label reads "3 / 4".
     */
    private void operate(InlineDiffSingleChangeComponent component) {
        if (component != this && requestId.equals(component.requestId) && StringUtils.equals(EditorUtil.getEditorFilePath(editor), EditorUtil.getEditorFilePath(component.editor))) {
            if (component.getCurrentChangeIndex() < currentChangeIndex) {
                currentChangeIndex--;
            }
            totalChangeCounts--;

            if (null != actionButtonPanel && null != actionButtonPanel.getNumberLabel()) {
                actionButtonPanel.getNumberLabel().setText(currentChangeIndex + " / " + totalChangeCounts);
                actionButtonPanel.revalidate();
                actionButtonPanel.repaint();
            }
        }
    }

    private void initRender() {

        // Cheap early exits; the compareAndSet below is what actually guarantees the rendering
        // runs at most once.
        if (init.get()) {
            return;
        }

        if (disposed.get()) {
            return;
        }

        if (init.compareAndSet(false, true)) {
            // Line ranges are half-open, so startLine1 = 3 and endLine1 = 5 means two removed
            // lines; side 1 is the current document and side 2 is newText.
            int deletedRangeLength = change.getEndLine1() - change.getStartLine1();
            int insertedRangeLength = change.getEndLine2() - change.getStartLine2();
            // Both ranges non-empty means a modification: old lines are highlighted as deleted and
            // the new lines are shown in an inlay.
            if (deletedRangeLength > 0 && insertedRangeLength > 0) {
                renderModifiedCodeRangeUsingInsertStyle(change, newText);
            } else if (insertedRangeLength > 0) {
                inlay = renderInsertCodeInlay(change, newText);
            } else if (deletedRangeLength > 0) {
                highlighters = renderDeletedCodeRange(change);
            } else {
                log.warn("Unexpected change, both deleted and inserted ranges are empty");
            }
            // Forces the inlay to recompute its size after the renderer's size was set during
            // creation.
            if (inlay != null) {
                inlay.update();
            }
            String text = currentChangeIndex + " / " + totalChangeCounts;
            // Index 0 places the panel first among the content component's children, so Swing
            // paints it above the editor's other children.
            actionButtonPanel = new InlineDiffActionPanel(8, text, this, editor);
            editor.getContentComponent().add(actionButtonPanel, 0);
        }
    }

    /**
     * Deleted lines are not clamped, unlike added lines.
     */
    private void initLinesCnt() {
        this.addedLines = (long) (change.getEndLine2() - change.getStartLine2());

        if (this.addedLines < 0) {
            this.addedLines = 0L;
        }

        this.deletedLines = (long) (this.change.getEndLine1() - this.change.getStartLine1());
    }

    /**
     * Must be called after all hunks exist so hovering one inlay can compare against every block.
     * The mouse point is relative to the inlay component, so its y is shifted by the block top to
     * get editor content coordinates.
     */
    public void ready(List<InlineDiffSingleChangeComponent> allDiffComponents) {
        if (this.inlay != null) {
            this.inlay.getRenderer().getComponent().addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    // 获取target bounds
                    Rectangle targetBounds = getTargetBounds();
                    Point mousePosition = new Point(e.getPoint().x, e.getPoint().y + targetBounds.y);
                    InEditorDiffRenderer.showDiffBlockWhenMouseMove(mousePosition, allDiffComponents, editor);
                }
            });
        }
    }

    /**
     * Modified hunks combine both renderings; the inlay is placed above startLine1, so it sits
     * directly over the highlighted old lines.
     */
    private void renderModifiedCodeRangeUsingInsertStyle(LineFragment change, String newText) {
        List<RangeHighlighter> highlighters = renderDeletedCodeRange(change);
        Inlay renderInsertCodeInlay = renderInsertCodeInlay(change, newText);
        this.highlighters = highlighters;
        this.inlay = renderInsertCodeInlay;
    }


    /**
     * Marks the old lines startLine1..endLine1 with the DELETED diff style while keeping them out
     * of the gutter and the scrollbar stripe.
     */
    private List<RangeHighlighter> renderDeletedCodeRange(LineFragment change) {
        DiffDrawUtil.LineHighlighterBuilder lineHighlighterBuilder = new DiffDrawUtil.LineHighlighterBuilder(
                this.editor,
                change.getStartLine1(),
                change.getEndLine1(),
                TextDiffType.DELETED
        )
                .withHideWithoutLineNumbers(true)
                .withExcludedInGutter(true)
                .withHideStripeMarkers(true);

        return lineHighlighterBuilder.done();
    }

    /**
     * Builds a throwaway document from newText only to cut out lines startLine2..endLine2; the
     * inlay height comes from that line count.
     */
    private Inlay renderInsertCodeInlay(LineFragment change, String newText) {
        EditorFactory editorFactory = EditorFactory.getInstance();
        Document newDocument = editorFactory.createDocument(newText);

        // 展示要插入的代码的editor
        String insertedText = DiffUtil.getLinesContent(newDocument, change.getStartLine2(), change.getEndLine2()).toString();
        EditorTextField textField = new EditorTextField(insertedText, project, fileType);
        textField.setOneLineMode(false);
        // Settings are applied when the embedded editor is created: it is made read-only, given
        // the inserted-line background, and given the host editor's fonts and cursor width. The
        // host's renderer is copied onto it so code reading that key works from inside the inlay
        // too.
        textField.addSettingsProvider(innerEditor -> {
            innerEditor.setViewer(true);
            TextAttributes attributes =
                    new DiffTextAttributes(BackgroundType.DEFAULT, TextDiffType.INSERTED, innerEditor);
            innerEditor.setBackgroundColor(attributes.getBackgroundColor());
            innerEditor.getColorsScheme().setFontPreferences(editor.getColorsScheme().getFontPreferences());
            innerEditor.getSettings().setLineCursorWidth(editor.getSettings().getLineCursorWidth());

            InEditorDiffRenderer renderer = editor.getUserData(InEditorDiffRenderer.INLINE_DIFF_RENDERER_KEY);
            if (renderer != null) {
                innerEditor.putUserData(InEditorDiffRenderer.INLINE_DIFF_RENDERER_KEY, renderer);
            }
        });
        textField.setFontInheritedFromLAF(false);

        // 计算要插入的位置
        int inlayLine = change.getStartLine1();
        Pair<Integer, Boolean> inlayLineAndAbove =
                change.getEndLine1() != editor.getDocument().getLineCount() ? TuplesKt.to(inlayLine, true) :
                        change.getStartLine1() != 0 ? TuplesKt.to((inlayLine - 1), false) : TuplesKt.to(0, false);

        inlayLine = inlayLineAndAbove.component1();
        int inlayLineStartOffset = editor.getDocument().getLineStartOffset(inlayLine);
        boolean isAbove = inlayLineAndAbove.component2();

        // 创建Inlay属性
        InlayProperties inlayProperties = new InlayProperties().showAbove(isAbove);
        inlayProperties.priority(10);

        // 创建ComponentInlayRenderer实例
        ComponentInlayRenderer<EditorTextField> insertCodeInlayRenderer =
                new ComponentInlayRenderer<>(textField, ComponentInlayAlignment.STRETCH_TO_CONTENT_WIDTH);

        Rectangle visibleArea = editor.getScrollingModel().getVisibleArea();
        // Height is line height times inserted lines, for example 17 px × 3 = 51 px, and never
        // negative.
        int inlayHeight = Math.max(editor.getLineHeight() * (change.getEndLine2() - change.getStartLine2()), 0);
        insertCodeInlayRenderer.setInlaySize$cosy_intellij(new Dimension(visibleArea.width, inlayHeight));
        Inlay<ComponentInlayRenderer<EditorTextField>> rendererInlay =
                ComponentInlayKt.addComponentInlay(editor, inlayLineStartOffset, inlayProperties,
                        insertCodeInlayRenderer);

        // Fails loudly because callers store the inlay and rely on it for bounds and hover
        // handling.
        if (rendererInlay == null) {
            throw new IllegalStateException("Cannot create inlay");
        }

        return rendererInlay;
    }


    /**
     * Vertical extent of the whole hunk in editor content coordinates. The top is the inlay's y
     * when an inlay exists, since it sits above the highlighted lines; otherwise it is the
     * highlighter's y. The height is the sum of both parts. Example: inlay y = 100 and h = 51,
     * highlighter h = 34, gives y = 100 and height = 85. With neither part, the result is (0, 0,
     * width, 0).
     */
    public Rectangle getTargetBounds() {

        Rectangle highlighterBounds = getHighlighterBounds();
        Rectangle inlayBounds = getInlayBounds();

        int startY = 0;

        if (highlighterBounds != null) {
            startY = highlighterBounds.y;
        }

        if (inlayBounds != null) {
            startY = inlayBounds.y;
        }

        int height = 0;
        if (inlayBounds != null) {
            height += inlayBounds.height;
        }

        if (highlighterBounds != null) {
            height += highlighterBounds.height;
        }

        int width = editor.getScrollingModel().getVisibleArea().width;

        return new Rectangle(0, startY, width, height);
    }

    /**
     * Places the panel 8 px below the hunk, right-aligned inside the visible width minus the
     * vertical scrollbar. Example: width 800, panel 120, scrollbar 14 gives x = 800 - 120 - 8 - 14
     * = 658. The cast requires the editor to be an EditorImpl.
     */
    private void showPanelAt(Rectangle targetBounds) {
        // 显示操作按钮面板
        if (actionButtonPanel == null) {
            return;
        }

        Rectangle visibleArea = editor.getScrollingModel().getVisibleArea();
        int visibleWidth = visibleArea.width;

        // 计算按钮面板位置
        final int gapSize = 8;
        int panelWidth = actionButtonPanel.getPreferredSize().width;
        int panelHeight = actionButtonPanel.getPreferredSize().height;
        int y = targetBounds.y + targetBounds.height + gapSize; // 目标区域底部下方
        int x = visibleWidth - panelWidth - gapSize; // 右对齐

        x -= ((EditorImpl) editor).getScrollPane().getVerticalScrollBar().getWidth();

        actionButtonPanel.setBounds(x, y, panelWidth, panelHeight);
        actionButtonPanel.setVisible(true);
    }

    /**
     * Only the vertical distance from the point to the hunk's bottom edge counts; x is ignored.
     */
    public int getDistanceTo(Point point) {
        Rectangle targetBounds = getTargetBounds();
        int pointY = point.y;
        int bottomY = targetBounds.y + targetBounds.height;
        return Math.abs(pointY - bottomY);
    }

    /**
     * Hit band running from the lower of the previous block's bottom and this block's top, down to
     * the greater of the next block's top and this block's bottom plus the panel height and the 8
     * px gap. It reads the panel's preferred height, so the panel must still exist, which holds
     * only before `dispose()`.
     */
    public boolean isPositionIn(int lastDiffBlockBottom, int nextDiffBlockTop, Point point) {
        Rectangle targetBounds = getTargetBounds();
        int actionPanelHeight = actionButtonPanel.getPreferredSize().height;
        int beginY = Math.min(lastDiffBlockBottom, targetBounds.y);
        int endY = Math.max(nextDiffBlockTop, targetBounds.y + targetBounds.height + actionPanelHeight + 8);
        return point.y >= beginY && point.y <= endY;
    }

    public void showActionPanel() {
        // 获取目标区域边界
        Rectangle targetBounds = getTargetBounds();
        // 显示操作按钮面板
        showPanelAt(targetBounds);
    }

    public void hideActionPanel() {
        if (this.actionButtonPanel != null) {
            this.actionButtonPanel.setVisible(false);
        }
    }

    /**
     * The edit runs synchronously inside a named command wrapping a write action, so it is one
     * undo step. A failure is logged and not rethrown, leaving addedChars at 0, and disposal,
     * telemetry and the callback still run.
     */
    public void accept(boolean callback) {
        Document document = editor.getDocument();

        AtomicLong addedCharsAtom = new AtomicLong();

        CommandProcessor.getInstance().executeCommand(project, () ->
                ApplicationManager.getApplication().runWriteAction(() -> {
                    try {
                        addedCharsAtom.set(applyChangeToDocument(change, document, newText));
                        FileDocumentManager.getInstance().saveDocument(document);
                    } catch (Exception e) {
                        log.error("acceptChange failed", e);
                    }
                })
                , "接受Diff变更", null);

        // Disposing removes the highlighters and the inlay that describe the hunk just applied.
        dispose();

        this.addedChars = addedCharsAtom.get();

        // telemetry
        telemetryTextChangeForInlineEdit(this.project, EditorUtil.getEditorFilePath(this.editor), source, addedLines,
                addedChars);
        telemetryInlineEditAcceptRate(true, source);
        if (callback) {
            changeCallback.onAccept(this);
        }
    }


    /**
     * Leaves the document untouched; it only removes the rendering and records a rejection.
     */
    protected void reject(boolean callback) {
        dispose();

        telemetryInlineEditAcceptRate(false, source);

        if (callback) {
            changeCallback.onReject(this);
        }
    }

    /**
     * Lets the owner react after a hunk is resolved; only called when accept or reject is passed
     * true.
     */
    public interface InlineDiffChangeCallback {
        void onAccept(InlineDiffSingleChangeComponent component);

        void onReject(InlineDiffSingleChangeComponent component);
    }

    /**
     * Idempotent through the atomic flag. Panel, mouse listener, inlay and highlighters are
     * removed in that order, and the panel and listener fields are nulled so later lookups see no
     * panel.
     */
    @Override
    public void dispose() {

        if (disposed.get()) {
            return;
        }

        if (disposed.compareAndSet(false, true)) {
            // 销毁button panel
            if (actionButtonPanel != null) {
                actionButtonPanel.dispose();
            }
            editor.getContentComponent().remove(actionButtonPanel);
            editor.getContentComponent().removeMouseListener(panelMouseListener);

            panelMouseListener = null;
            actionButtonPanel = null;

            // 销毁inlay
            if (inlay != null) {
                Disposer.dispose(inlay);
            }

            // 销毁highlighter
            if (CollectionUtils.isNotEmpty(highlighters)) {
                highlighters.forEach(rangeHighlighter -> {
                    rangeHighlighter.dispose();
                    editor.getMarkupModel().removeHighlighter(rangeHighlighter);
                });
            }
        }
    }

    /**
     * Uses only the first highlighter. The top is the y of its start offset and the bottom is the
     * y of its end offset plus one line height. Example: start at y = 200 and end line at y = 234
     * with a 17 px line give a height of 51.
     */
    private Rectangle getHighlighterBounds() {
        if (CollectionUtils.isEmpty(highlighters)) {
            return null;
        }
        RangeHighlighter highlighter = highlighters.get(0);
        int startOffset = highlighter.getStartOffset();
        int endOffset = highlighter.getEndOffset();
        int yStart = editor.visualPositionToXY(editor.offsetToVisualPosition(startOffset)).y;
        int yEnd = editor.visualPositionToXY(editor.offsetToVisualPosition(endOffset)).y + editor.getLineHeight();
        return new Rectangle(0, yStart, editor.getScrollingModel().getVisibleArea().width,
                yEnd - yStart);
    }

    /**
     * Inlay bounds can be null, in which case the hunk is measured from the highlighter alone. The
     * width is widened to the visible area so it matches the highlighter rectangle.
     */
    private Rectangle getInlayBounds() {
        if (inlay == null) {
            return null;
        }
        Rectangle visibleArea = editor.getScrollingModel().getVisibleArea();
        Rectangle inlayBounds = inlay.getBounds();
        if (inlayBounds == null) {
            return null;
        }
        inlayBounds.width = visibleArea.width;
        return inlayBounds;
    }

    // 替换文档内容，返回新增字符数
    private long applyChangeToDocument(LineFragment change, Document document, String newText) {

        // The same half-open ranges as in rendering decide whether to insert, delete or replace.
        boolean isInsert = change.getEndLine2() - change.getStartLine2() > 0;
        boolean isDelete = change.getEndLine1() - change.getStartLine1() > 0;

        long addedChars = 0L;

        String textToInsert = "";

        if (isInsert && newText != null) {
            String[] lines = newText.split("\n");
            StringBuilder builder = new StringBuilder();
            for (int i = change.getStartLine2(); i < change.getEndLine2()
                    && i < lines.length; i++) {
                builder.append(lines[i]);
                builder.append("\n");
            }
            textToInsert = builder.toString();
        }

        if (isInsert && isDelete) {
            int startOffset = getInsertOffset(document, change.getStartLine1());
            // The deletion ends at the start of the first line after the range, or at the document
            // end when the range covers the last line.
            int endOffset = change.getEndLine1() < document.getLineCount()
                    ? document
                    .getLineStartOffset(change.getEndLine1())
                    : document.getTextLength();
            document.replaceString(startOffset, endOffset, textToInsert);
            // Net growth, clamped at 0. Example: replacing 20 chars with 26 gives 6, and replacing
            // 20 with 10 gives 0.
            addedChars = Math.max(textToInsert.length() - (endOffset - startOffset), 0);
        } else {
            if (isDelete) {
                int startOffset = getInsertOffset(document, change.getStartLine1());
                int endOffset = change.getEndLine1() < document.getLineCount()
                        ? document
                        .getLineStartOffset(change.getEndLine1())
                        : document.getTextLength();
                // Pure deletion removes whole lines including their line breaks and adds no
                // characters.
                document.deleteString(startOffset, endOffset);
            }
            if (isInsert) {
                // Pure insertion puts the text at the start of startLine1, so it lands before the
                // existing line.
                int insertOffset = getInsertOffset(document, change.getStartLine1());
                document.insertString(insertOffset, textToInsert);
                // Every inserted character counts as added.
                addedChars = textToInsert.length();
            }
        }

        return addedChars;
    }

    /**
     * True only while the panel exists and is currently shown.
     */
    public boolean isShowActionPanel() {
        return this.actionButtonPanel != null && this.actionButtonPanel.isVisible();
    }

    /**
     * The filepath argument sets language and scene type, while filePath is re-read from the
     * editor. The record always reports an accepted INSERT change, with zero developer-typed chars
     * and the inline-edit counts.
     */
    public void telemetryTextChangeForInlineEdit(Project project, String filepath, String source, long addedLines,
            long addedChars) {
        TelemetryService.getInstance().telemetryTextChange(
                TextChangeContext.builder()
                        .project(project)
                        .filePath(EditorUtil.getEditorFilePath(this.editor))
                        .addedText(null)
                        .startLineNumber(null)
                        .accepted(true)
                        .language(LanguageUtil.getLanguageByFilePath(filepath))
                        .source(StringUtils.isNotBlank(source) ? source : "inline_edit")
                        .changeType(TextChangeTypeEnum.INSERT.getType())
                        .nonLingmaPasted(false)
                        .sceneType(FileUtil.detectSceneType(filepath).getKey())
                        .chatTask(ChatTaskEnum.FREE_INPUT.getName())
                        .developerAcceptedInfo(new BaseTextChangeSourceMetric(0L, 0L))
                        .inlineEditAcceptedInfo(new BaseTextChangeSourceMetric(addedChars, addedLines))
                        .build()
        );
    }

    /**
     * Records accept or reject with the request ids and line counts; the source "chat_ask_apply"
     * switches to a separate event type.
     */
    public void telemetryInlineEditAcceptRate(boolean accept, String source) {
        Map<String, String> data = new HashMap<>();
        data.put("sessionId", this.sessionId);
        data.put("requestId", this.requestId);
        data.put("session_type", SessionTypeEnum.INLINE.getTelemetryType());
        data.put("accept", String.valueOf(accept));
        data.put("addedLines", String.valueOf(this.addedLines));
        data.put("deletedLines", String.valueOf(this.deletedLines));

        TrackEventTypeEnum eventType = TrackEventTypeEnum.INLINE_EDIT_OPERATION;
        if ("chat_ask_apply".equals(source)) {
            eventType = TrackEventTypeEnum.CHAT_ASK_APPLY_EDIT_OPERATION;
        }

        TelemetryService.getInstance().telemetry(project, eventType, requestId, data);
    }

    private int getInsertOffset(Document document, int startLine) {
        if (document.getLineCount() <= startLine && document.getLineCount() > 0) {
            WriteAction.run(() -> document.insertString(document.getLineEndOffset(document.getLineCount() - 1), "\n"));
        }

        return document.getLineStartOffset(Math.min(startLine, Math.max(0, document.getLineCount() - 1)));
    }
}
