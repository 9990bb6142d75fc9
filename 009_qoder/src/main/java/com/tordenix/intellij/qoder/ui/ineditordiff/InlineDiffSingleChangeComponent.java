/*
 * Shows one line-level change between the editor's document and a proposed new text, and applies
 * or drops it. Deleted old lines get diff line highlighters. Inserted new lines are shown in a
 * read-only EditorTextField, embedded as a block inlay. An action panel with an "index / total"
 * label is added to the editor's content component. The constructor renders at once, counts the
 * lines and subscribes to the project's diff-operation topic, so that sibling components for the
 * same request and file renumber when one of them is announced. accept() writes the change into
 * the document inside a command, then removes the visuals and sends telemetry; reject() only
 * removes the visuals and sends telemetry.
 */
package com.tordenix.intellij.qoder.ui.ineditordiff;

import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.service.enums.TextChangeTypeEnum;
import com.tordenix.intellij.qoder.service.model.BaseTextChangeSourceMetric;
import com.tordenix.intellij.qoder.service.model.TextChangeContext;
import com.tordenix.intellij.qoder.ui.diff.ComponentInlayAlignment;
import com.tordenix.intellij.qoder.ui.diff.ComponentInlayRenderer;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.qoder.ui.search.topic.DiffOperationNotifier;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.LanguageUtil;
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

import javax.swing.JComponent;

import kotlin.Pair;
import kotlin.TuplesKt;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class InlineDiffSingleChangeComponent implements Disposable {
    /**
     * Line range 1 indexes the editor's document and line range 2 indexes newText; every rendering
     * and apply step depends on that split.
     */
    @Getter
    private final InEditorDiffRenderer.InlineDiffLineFragment change;
    /**
     * Shown in the panel label together with currentChangeIndex; operate() lowers it by one for
     * each sibling change that is announced.
     */
    @Setter
    @Getter
    private int totalChangeCounts;
    @Setter
    @Getter
    private int currentChangeIndex;
    private final String requestId;
    private final String sessionId;
    private final Editor editor;
    @Getter
    private final Project project;
    private final String newText;
    private final FileType fileType;
    private InlineDiffActionPanel actionButtonPanel;
    /**
     * disposed and init are checked, then set with compareAndSet, so initRender and dispose each
     * do their work at most once.
     */
    private final AtomicBoolean disposed = new AtomicBoolean(false);
    private final AtomicBoolean init = new AtomicBoolean(false);
    private MouseAdapter panelMouseListener;
    private final InlineDiffChangeCallback changeCallback;
    /**
     * The change kind decides which of highlighters and inlay is set: pure deletions use only
     * highlighters, pure insertions use only the inlay, and replacements use both.
     */
    private List<RangeHighlighter> highlighters;
    private Inlay<ComponentInlayRenderer> inlay;
    private static final Logger log = Logger.getInstance(InlineDiffSingleChangeComponent.class);
    @Getter
    private Long addedLines;
    /**
     * Stays null until accept() computes it from the document edit.
     */
    @Getter
    private Long addedChars;
    @Getter
    private Long deletedLines;
    /**
     * Sent with telemetry; a blank value is reported as "inline_edit", and "chat_ask_apply"
     * selects a different track event type.
     */
    private String source;

    public InlineDiffSingleChangeComponent(final Editor editor, final Project project, final String requestId, final String sessionId, final String newText, final InEditorDiffRenderer.InlineDiffLineFragment change, final int totalChangeCounts,
                                           final int currentChangeIndex, final FileType fileType, final InlineDiffChangeCallback changeCallback, String source) {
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
        initRender();
        initLinesCnt();

        MessageBusConnection messageBusConnection = this.project.getMessageBus().connect();
        // Ties operate() to the project-wide topic; every component of every request and file
        // receives each notification and filters it itself.
        messageBusConnection.subscribe(DiffOperationNotifier.DIFF_OPERATION_NOTIFICATION, (DiffOperationNotifier) this::operate);
    }

    /**
     * Ignores its own notification and any from another request or editor file; a lower-indexed
     * sibling shifts this index down, and the total always drops. Example: this is "3 / 3" and
     * change 1 is handled, so the label becomes "2 / 2".
     */
    private void operate(InlineDiffSingleChangeComponent component) {
        if (component == this) {
            return;
        }
        if (!requestId.equals(component.requestId) || !StringUtils.equals(EditorUtil.getEditorFilePath(editor), EditorUtil.getEditorFilePath(component.editor))) {
            return;
        }
        if (component.getCurrentChangeIndex() < this.currentChangeIndex) {
            this.currentChangeIndex -= 1;
        }
        this.totalChangeCounts -= 1;
        if (null != this.actionButtonPanel) {
            if (null != this.actionButtonPanel.getNumberLabel()) {
                this.actionButtonPanel.getNumberLabel().setText(this.currentChangeIndex + " / " + this.totalChangeCounts);
                this.actionButtonPanel.revalidate();
                this.actionButtonPanel.repaint();
            }
        }
    }

    private void initRender() {
        if (this.init.get()) {
            // 已经初始化过了，避免重复初始化
            return;
        }
        if (this.disposed.get()) {
            return;
        }
        // compareAndSet keeps a concurrent second call from rendering twice after the plain get()
        // check has passed.
        if (this.init.compareAndSet(false, true)) {
            // 实际删除/增加范围
            final int deletedRangeLength = change.getEndLine1() - change.getStartLine1();
            final int insertedRangeLength = change.getEndLine2() - change.getStartLine2();
            // 两个范围都不为空的情况，删除+插入，使用整体插入的样式表示
            if (deletedRangeLength > 0 && insertedRangeLength > 0) {
                renderModifiedCodeRangeUsingInsertStyle(change, newText);
            }
            // 删除范围为空：
            else if (insertedRangeLength > 0) {
                this.inlay = renderInsertCodeInlay(change, newText);
            } else if (deletedRangeLength > 0) {
                this.highlighters = renderDeletedCodeRange(change);
            } else {
                log.warn("Unexpected change, both deleted and inserted ranges are empty");
            }
            // Makes the inlay recompute its size after the renderer's dimensions were set.
            if (inlay != null) {
                this.inlay.update();

            }
            String text = currentChangeIndex + " / " + totalChangeCounts;
            this.actionButtonPanel = new InlineDiffActionPanel(8, text, this, editor);
            // Index 0 puts the panel first among the content component's children, which Swing
            // paints on top of the others.
            this.editor.getContentComponent().add(actionButtonPanel, 0);
        }
    }

    private void initLinesCnt() {
        // 初始化diff修改的增加和删除行数统计
        addedLines = (long) Math.max((change.getEndLine2() - change.getStartLine2()), 0);
        deletedLines = (long) (change.getEndLine1() - change.getStartLine1());
    }

    /**
     * 初始化鼠标监听事件
     */
    public void ready(List<InlineDiffSingleChangeComponent> allDiffComponents) {
        // Only changes with an inlay get a hover listener. The event point is relative to the
        // inlay component, so targetBounds.y (the inlay's y when an inlay exists) is added to turn
        // it into editor coordinates.
        if (this.inlay != null) {
            ComponentInlayRenderer renderer = this.inlay.getRenderer();
            JComponent component = renderer.getComponent();
            component.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    // 鼠标实时位置
                    Rectangle targetBounds = getTargetBounds();
                    Point mousePosition = new Point(e.getPoint().x, e.getPoint().y + targetBounds.y);
                    InEditorDiffRenderer.showDiffBlockWhenMouseMove(mousePosition, allDiffComponents, editor);
                }
            });
        }
    }

    /**
     * 对应修改，按照插入样式处理。首先对旧代码打删除样式，其次对新代码打插入样式
     *
     * @param change
     * @param newText
     */
    private void renderModifiedCodeRangeUsingInsertStyle(LineFragment change, String newText) {
        // Both renderings are kept, so dispose() and the bounds methods handle replacements
        // through the same fields as pure insertions or deletions.
        List<RangeHighlighter> highlighters = renderDeletedCodeRange(change);
        Inlay renderInsertCodeInlay = renderInsertCodeInlay(change, newText);
        this.highlighters = highlighters;
        this.inlay = renderInsertCodeInlay;
    }

    /**
     * 对删除代码区域打样式
     *
     * @param change line diff change fragment
     * @return RangeHighlighter customize style
     */
    private List<RangeHighlighter> renderDeletedCodeRange(LineFragment change) {
        // Highlights old lines startLine1..endLine1 of the editor in the deleted style, without
        // gutter entries or scrollbar stripe marks.
        DiffDrawUtil.LineHighlighterBuilder lineHighlighterBuilder = new DiffDrawUtil.LineHighlighterBuilder(this.editor, change.getStartLine1(), change.getEndLine1(), TextDiffType.DELETED)
                .withHideWithoutLineNumbers(true).withExcludedInGutter(true).withHideStripeMarkers(true);
        return lineHighlighterBuilder.done();
    }

    /**
     * 新代码添加为Inlay组件，通过swing画刷，自定义背景样式
     *
     * @param change  linediff change fragment
     * @param newText llm generated code str
     * @return inlay component
     */
    private Inlay renderInsertCodeInlay(LineFragment change, String newText) {
        EditorFactory editorFactory = EditorFactory.getInstance();
        // A scratch document is built from newText only to cut out lines startLine2..endLine2 with
        // the platform's line helper.
        Document newDocument = editorFactory.createDocument(newText);
        CharSequence insertedTextResult = DiffUtil.getLinesContent(newDocument, change.getStartLine2(), change.getEndLine2());
        String insertedText = insertedTextResult.toString();
        EditorTextField textField = new EditorTextField(insertedText, this.project, this.fileType);
        textField.setOneLineMode(false);
        // Configures the embedded editor as a viewer with the inserted-diff background and with
        // the host editor's fonts and cursor width; it also copies the renderer user data, so code
        // looking it up from the inner editor finds the same renderer.
        textField.addSettingsProvider(innerEditor -> {
            innerEditor.setViewer(true);
            TextAttributes attributes = new DiffTextAttributes(BackgroundType.DEFAULT, TextDiffType.INSERTED, innerEditor);
            innerEditor.setBackgroundColor(attributes.getBackgroundColor());
            innerEditor.getColorsScheme().setFontPreferences(this.editor.getColorsScheme().getFontPreferences());
            innerEditor.getSettings().setLineCursorWidth(this.editor.getSettings().getLineCursorWidth());
            InEditorDiffRenderer renderer = this.editor.getUserData(InEditorDiffRenderer.INLINE_DIFF_RENDERER_KEY);
            if (renderer != null) {
                innerEditor.putUserData(InEditorDiffRenderer.INLINE_DIFF_RENDERER_KEY, renderer);
            }
        });
        textField.setFontInheritedFromLAF(false);
        int inlayLine = change.getStartLine1();
        Pair<Integer, Boolean> inlayLineAndAbove;
        if (change.getEndLine1() != this.editor.getDocument().getLineCount()) {
            inlayLineAndAbove = TuplesKt.to(inlayLine, true);
        } else if (change.getStartLine1() != 0) {
            inlayLineAndAbove = TuplesKt.to(inlayLine - 1, false);
        } else {
            inlayLineAndAbove = TuplesKt.to(0, false);
        }
        inlayLine = inlayLineAndAbove.component1();
        int inlayLineStartOffset = this.editor.getDocument().getLineStartOffset(inlayLine);
        boolean isAbove = inlayLineAndAbove.component2();
        InlayProperties inlayProperties = new InlayProperties().showAbove(isAbove);
        inlayProperties.priority(10);
        ComponentInlayRenderer insertCodeInlayRenderer = new ComponentInlayRenderer(textField, ComponentInlayAlignment.STRETCH_TO_CONTENT_WIDTH);
        Rectangle visibleArea = this.editor.getScrollingModel().getVisibleArea();
        // The height is one editor line per inserted line, for example 3 lines × 18 px = 54 px;
        // the width follows the visible area.
        final int inlayHeight = Math.max(this.editor.getLineHeight() * (change.getEndLine2() - change.getStartLine2()), 0);
        insertCodeInlayRenderer.setInlaySize$cosy_intellij(new Dimension(visibleArea.width, inlayHeight));
        final Inlay<ComponentInlayRenderer> rendererInlay = ComponentInlayKt.addComponentInlay(this.editor, inlayLineStartOffset, inlayProperties, insertCodeInlayRenderer);
        // A null result means the inlay could not be added, so this fails instead of returning
        // null to callers that assign the field.
        if (rendererInlay == null) {
            throw new IllegalStateException("Cannot create inlay");
        }
        return rendererInlay;
    }


    /**
     * inEditor实例展示范围
     *
     * @return 实际范围
     */
    public Rectangle getTargetBounds() {
        // The top comes from the inlay when there is one, otherwise from the highlighter, and the
        // height is the sum of both. Example: inlay y=64 with h=36, and highlighter h=54, gives
        // (0, 64, width, 90).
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
        int width = this.editor.getScrollingModel().getVisibleArea().width;
        return new Rectangle(0, startY, width, height);
    }

    /**
     * actionBar显示范围
     *
     * @param targetBounds
     */
    private void showPanelAt(Rectangle targetBounds) {
        if (this.actionButtonPanel == null) {
            return;
        }
        // Places the panel 8 px below the block and right-aligns it 8 px inside the visible width,
        // minus the vertical scrollbar. Example: width 800, panel 200, scrollbar 12 gives x=580.
        // The cast needs an EditorImpl.
        final Rectangle visibleArea = this.editor.getScrollingModel().getVisibleArea();
        final int visibleWidth = visibleArea.width;
        final int panelWidth = this.actionButtonPanel.getPreferredSize().width;
        final int panelHeight = this.actionButtonPanel.getPreferredSize().height;
        // panel 显示在修改范围下面
        int y = targetBounds.y + targetBounds.height + 8;
        int x = visibleWidth - panelWidth - 8;
        x -= ((EditorImpl) this.editor).getScrollPane().getVerticalScrollBar().getWidth();
        actionButtonPanel.setBounds(x, y, panelWidth, panelHeight);
        actionButtonPanel.setVisible(true);
    }

    /**
     * 以修改范围底部为基准，计算与point的距离
     * @param point 待比较的point 备注：范围大于等于0
     * @return 直线距离
     */
    public int getDistanceTo(Point point) {
        // 以修改范围底部为基准，计算与point的距离
        Rectangle targetBounds = getTargetBounds();
        // Measures only vertical distance, from the point to the bottom edge of the block.
        int pointY = point.y;
        int bottomY = targetBounds.y + targetBounds.height;
        return Math.abs(pointY - bottomY);
    }

    /**
     * point是否在当前实例范围内。范围定义：从上一个修改块底部与当前修改块顶部中的较小值，
     * 到下一个修改块顶部与当前修改块底部加操作面板高度+8中的较大值
     *
     * @param lastDiffBlockBottom 上一个修改块的底部坐标
     * @param nextDiffBlockTop    下一个修改块的顶部坐标
     * @param point               待比较的point
     * @return 是否在范围内
     */
    public boolean isPositionIn(int lastDiffBlockBottom, int nextDiffBlockTop, Point point) {
        // 当前修改块范围
        Rectangle targetBounds = getTargetBounds();
        // Needs the action panel, which dispose() sets to null. Example: previous bottom 50, block
        // y 80 with h 40, panel 30, next top 100 gives the range 50..max(100, 158)=158.
        final int actionPanelHeight = this.actionButtonPanel.getPreferredSize().height;
        int beginY = Math.min(lastDiffBlockBottom, targetBounds.y);
        int endY = Math.max(nextDiffBlockTop, targetBounds.y + targetBounds.height + actionPanelHeight + 8);
        return point.y >= beginY && point.y <= endY;
    }

    public void showActionPanel() {
        Rectangle targetBounds = getTargetBounds();
        showPanelAt(targetBounds);
    }

    public void hideActionPanel() {
        if (this.actionButtonPanel != null) {
            this.actionButtonPanel.setVisible(false);
        }
    }

    /**
     * The edit and the save run as one named command wrapping a write action. Exceptions are only
     * logged, so disposal, telemetry and the callback still run, and addedChars then stays 0.
     */
    public void accept(boolean callback) {
        Document document = editor.getDocument();
        AtomicLong addedCharsAtom = new AtomicLong();
        CommandProcessor.getInstance().executeCommand(
                project,
                () -> ApplicationManager.getApplication().runWriteAction(() -> {
                    try {
                        addedCharsAtom.set(applyChangeToDocument(change, document, newText));
                        FileDocumentManager.getInstance().saveDocument(document);
                    } catch (Exception e) {
                        log.error("acceptChange failed", e);
                    }
                }),
                "接受Diff变更",
                null
        );

        // 移除当前change条目
        dispose();

        // executeCommand has already run the action synchronously, so the atomic holds the edit's
        // result here.
        addedChars = addedCharsAtom.get();
        telemetryTextChangeForInlineEdit(project, EditorUtil.getEditorFilePath(editor), source, addedLines, addedChars);
        telemetryInlineEditAcceptRate(true, source);
        if (callback) {
            changeCallback.onAccept(this);
        }
    }

    /**
     * Leaves the document untouched; only the visuals are removed and a rejection is reported.
     */
    protected void reject(boolean callback) {
        dispose();
        telemetryInlineEditAcceptRate(false, source);
        if (callback) {
            changeCallback.onReject(this);
        }
    }

    @Override
    public void dispose() {
        if (this.disposed.get()) {
            return;
        }
        // Removes the panel, disposes the inlay, and both disposes the highlighters and removes
        // them from the editor's markup model.
        if (this.disposed.compareAndSet(false, true)) {
            if (this.actionButtonPanel != null) {
                this.actionButtonPanel.dispose();
            }
            this.editor.getContentComponent().remove(this.actionButtonPanel);
            this.editor.getContentComponent().removeMouseListener(panelMouseListener);
            this.panelMouseListener = null;
            this.actionButtonPanel = null;
            if (this.inlay != null) {
                Disposer.dispose(this.inlay);
            }
            if (CollectionUtils.isNotEmpty(this.highlighters)) {
                this.highlighters.forEach(rangeHighlighter -> {
                    rangeHighlighter.dispose();
                    this.editor.getMarkupModel().removeHighlighter(rangeHighlighter);
                });
            }
        }
    }

    private Rectangle getHighlighterBounds() {
        if (CollectionUtils.isEmpty(this.highlighters)) {
            return null;
        }
        // Uses only the first highlighter: the span runs from the y of its start offset to one
        // line height below the y of its end offset.
        RangeHighlighter highlighter = this.highlighters.get(0);
        final int startOffset = highlighter.getStartOffset();
        final int endOffset = highlighter.getEndOffset();
        int yStart = this.editor.visualPositionToXY(this.editor.offsetToVisualPosition(startOffset)).y;
        int yEnd = this.editor.visualPositionToXY(this.editor.offsetToVisualPosition(endOffset)).y + this.editor.getLineHeight();
        return new Rectangle(0, yStart, this.editor.getScrollingModel().getVisibleArea().width, yEnd - yStart);
    }

    private Rectangle getInlayBounds() {
        if (this.inlay == null) {
            return null;
        }
        final Rectangle visibleArea = this.editor.getScrollingModel().getVisibleArea();
        final Rectangle inlayBounds = this.inlay.getBounds();
        // Returns null when the inlay reports no bounds; otherwise the width is stretched to the
        // visible area so that both bounds helpers agree.
        if (inlayBounds == null) {
            return null;
        }
        inlayBounds.width = visibleArea.width;
        return inlayBounds;
    }

    private long applyChangeToDocument(LineFragment change, Document document, String newText) {
        boolean isInsert = (change.getEndLine2() - change.getStartLine2()) > 0;
        boolean isDelete = (change.getEndLine1() - change.getStartLine1()) > 0;
        long addedChars = 0;
        String textToInsert = "";
        // 提取新文本內容
        if (isInsert && newText != null) {
            // Rebuilds the inserted text by splitting on "\n" and re-appending "\n" to each line
            // of startLine2..endLine2; the loop also stops at the array length, because split
            // drops trailing empty lines.
            String[] lines = newText.split("\n");
            StringBuilder builder = new StringBuilder();
            for (int i = change.getStartLine2();
                i < change.getEndLine2() && i < lines.length; i++
            ) {
                builder.append(lines[i]).append("\n");
            }
            textToInsert = builder.toString();
        }
        
        if (isInsert && isDelete) {
            //整块替换
            int startOffset = getInsertOffset(document, change.getStartLine1());
            int endOffset = change.getEndLine1() < document.getLineCount()
                    ? document.getLineStartOffset(change.getEndLine1()) : document.getTextLength();
            document.replaceString(
                    startOffset,
                    endOffset,
                    textToInsert
            );
            addedChars = Math.max(textToInsert.length() - (endOffset - startOffset), 0);
        } else {
            if (isDelete) {
                //删除
                int startOffset = getInsertOffset(document, change.getStartLine1());
                int endOffset = change.getEndLine1() < document.getLineCount()
                        ? document.getLineStartOffset(change.getEndLine1()) : document.getTextLength();
                document.deleteString(
                        startOffset,
                        endOffset
                );
            }
            if (isInsert) {
                // 插入
                final int insertOffset = getInsertOffset(document, change.getStartLine1());
                document.insertString(insertOffset, textToInsert);
                addedChars = textToInsert.length();
            }
        }
        return addedChars;
    }

    /**
     * 本变更数据是否显示操作面板
     */
    public boolean isShowActionPanel() {
        return actionButtonPanel != null && actionButtonPanel.isVisible();
    }

    /**
     * 代码变更相关上报
     */
    public void telemetryTextChangeForInlineEdit(
            Project project,
            String filepath,
            String source,
            long addedLines,
            long addedChars
    ) {
        // Reports an accepted insertion credited to inline edit with (addedChars, addedLines), and
        // zero to the developer. The path comes from the editor, while language and scene type
        // come from the filepath argument.
        TextChangeContext build = TextChangeContext.builder()
                .project(project)
                .filePath(EditorUtil.getEditorFilePath(editor))
                .addedText(null)
                .startLineNumber(null)
                .accepted(true)
                .language(LanguageUtil.getLanguageByFilePath(filepath))
                .source(StringUtils.isNotBlank(source) ? source: "inline_edit")
                .changeType(TextChangeTypeEnum.INSERT.getType())
                .nonLingmaPasted(false)
                .sceneType(FileUtil.detectSceneType(filepath).getKey())
                .chatTask(ChatTaskEnum.FREE_INPUT.getName())
                .developerAcceptedInfo(new BaseTextChangeSourceMetric(0L, 0L))
                .inlineEditAcceptedInfo(new BaseTextChangeSourceMetric(addedChars, addedLines))
                .build();
        TelemetryService.getInstance().telemetryTextChange(build);
    }

    public void telemetryInlineEditAcceptRate(boolean accept, String source) {
        // Sends the accept or reject outcome along with the line counts; addedLines and
        // deletedLines are set in the constructor, so they are never null here.
        final Map<String, String> data = new HashMap<>();
        data.put("sessionId", this.sessionId);
        data.put("requestId", this.requestId);
        data.put("session_type", SessionTypeEnum.INLINE.getTelemetryType());
        data.put("accept", String.valueOf(accept));
        data.put("addedLines", String.valueOf(addedLines));
        data.put("deletedLines", String.valueOf(deletedLines));
        TrackEventTypeEnum eventType = "chat_ask_apply".equals(source) ? TrackEventTypeEnum.CHAT_ASK_APPLY_EDIT_OPERATION : TrackEventTypeEnum.INLINE_EDIT_OPERATION;
        TelemetryService.getInstance().telemetry(project, eventType,requestId, data);
    }

    /**
     * Called by accept and reject only when their callback flag is true, after this component has
     * been disposed.
     */
    public interface InlineDiffChangeCallback {

        void onAccept(InlineDiffSingleChangeComponent change);

        void onReject(InlineDiffSingleChangeComponent change);
    }

    private int getInsertOffset(Document document, int startLine) {
        // When startLine is at or past the end of a non-empty document, a line break is appended
        // to the last line first. The returned offset is the start of startLine, clamped to the
        // last line. Example: a 5-line document with startLine 5 gets a sixth line and returns its
        // start.
        if (document.getLineCount() <= startLine && document.getLineCount() > 0) {
            WriteAction.run(() -> document.insertString(document.getLineEndOffset(document.getLineCount() - 1), "\n"));
        } 
        return document.getLineStartOffset(
            Math.min(startLine, Math.max(0, document.getLineCount() - 1))
        );
    }
}
