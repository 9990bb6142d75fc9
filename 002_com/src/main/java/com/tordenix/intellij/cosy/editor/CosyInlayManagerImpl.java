/*
 * Shows inline code-completion suggestions as editor inlays and manages their life cycle. It
 * decides whether an editor can host them, starts a new suggestion request when the editor
 * changes, and renders the selected suggestion item as inline, after-line-end or block inlays. It
 * also cycles between cached items, inserts accepted text (whole or line by line) through a write
 * command, and removes inlays. Per-editor cache keys hold the state these calls share: the
 * suggestion list, the latest request, a processing flag and a cached support flag. Both accept
 * paths lock the same key object, clear rendered inlays before inserting text, and report
 * telemetry afterwards.
 */
package com.tordenix.intellij.cosy.editor;

import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.completion.CosyCompletionService;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.editor.inline.InlineEditUtil;
import com.tordenix.intellij.qoder.editor.model.CompletionTriggerConfig;
import com.tordenix.intellij.qoder.editor.model.CosyEditorInlayItem;
import com.tordenix.intellij.qoder.editor.model.CosyEditorInlayList;
import com.tordenix.intellij.qoder.editor.model.InlayCompletionRequest;
import com.tordenix.intellij.qoder.editor.model.InlayDisposeEventEnum;
import com.tordenix.intellij.qoder.editor.request.InlayPreviewRequest;
import com.tordenix.intellij.qoder.editor.request.NextCompletionRequest;
import com.tordenix.intellij.qoder.search.enums.CompletionTriggerModeEnum;
import com.tordenix.intellij.qoder.search.enums.InlineTriggerModeEnum;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.service.model.TextChangeContext;
import com.tordenix.intellij.qoder.service.model.TimestampEnum;
import com.tordenix.intellij.qoder.util.ApplicationUtil;
import com.tordenix.intellij.qoder.util.CompletionUtil;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.LanguageUtil;
import com.intellij.injected.editor.EditorWindow;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.InlayModel;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.ImaginaryEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiBinaryFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.concurrency.annotations.RequiresEdt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.lsp4j.Position;
import org.jetbrains.annotations.NotNull;
import com.tordenix.intellij.qoder.editor.CosyInlayRenderer;
import com.tordenix.intellij.qoder.editor.CosyInlineEditManager;
import com.tordenix.intellij.qoder.editor.CosyDefaultInlayRenderer;
import com.tordenix.intellij.qoder.editor.CosyInlayManager;

/**
 * inlay 代码补全管理器
 */
public class CosyInlayManagerImpl implements CosyInlayManager  {
    private static final Logger LOGGER = Logger.getInstance(CosyInlayManagerImpl.class);
    private static final long INLAY_COMPLETION_MANUAL_TYPE_TRIGGER_DELAY = 75;
    private static final long INLAY_COMPLETION_TOGGLE_DELAY = 75;

    private static final long REQUEST_TIMEOUT = 10000;

    /**
     * 编辑器是否支持inlay
     * @param editor
     * @return
     */
    @Override
    @RequiresEdt
    public boolean isAvailable(@NotNull Editor editor) {
        // A disposed editor returns early and no result is cached, so the check runs again on the
        // next call.
        if (editor.isDisposed()) {
            return false;
        }
        // The result is cached on the editor after the first computation, so later changes (for
        // example the file growing past the large-file limit) are not re-evaluated for this
        // editor.
        Boolean isAvailable = CosyCacheKeys.KEY_EDITOR_INLAY_SUPPORTED.get(editor);
        // Null means not yet computed. Injected-fragment windows, imaginary editors, editors
        // embedded in dialogs, viewers and one-line fields are excluded, and the IDE and file must
        // also pass their checks.
        if (isAvailable == null) {
            // 判断编辑器是否支持
            isAvailable = !((editor instanceof EditorWindow) || (editor instanceof ImaginaryEditor) ||
                    ((editor instanceof EditorEx) && ((EditorEx) editor).isEmbeddedIntoDialogWrapper()) ||
                    editor.isViewer() || editor.isOneLineMode()) && ApplicationUtil.isSupportedIDE(editor.getProject())
                    && isAvailableFile(editor);
            // A false result is cached too, so an editor rejected once stays rejected.
            CosyCacheKeys.KEY_EDITOR_INLAY_SUPPORTED.set(editor, isAvailable);
        }
        return isAvailable;
    }

    /**
     * 是否可用的文件类型
     * @param editor
     * @return
     */
    private boolean isAvailableFile(@NotNull Editor editor) {
        Project project = editor.getProject();
        // Without a project no PSI file can be resolved, so the file counts as unsupported.
        if (project == null) {
            return false;
        }
        PsiFile psiFile = EditorUtil.getPsiFile(project, editor);
        // Rejects a missing PSI file, binary PSI files, binary file types and files that FileUtil
        // reports as large.
        return psiFile != null && !(psiFile instanceof PsiBinaryFile)
                && !psiFile.getFileType().isBinary() && !FileUtil.isLargeFile(psiFile.getVirtualFile());
    }

    @Override
    public void editorChanged(@NotNull CompletionTriggerConfig config, @NotNull Editor editor) {
        // The short overload uses the current caret offset and the AUTO trigger mode.
        int offset = EditorUtil.getCaretOffset(editor);
        editorChanged(config, editor, offset, CompletionTriggerModeEnum.AUTO);
    }

    @Override
    public void editorChanged(@NotNull CompletionTriggerConfig config, @NotNull Editor editor, CompletionTriggerModeEnum completionTriggerModeEnum) {
        // Same as the overload above, but the caller chooses the trigger mode.
        int offset = EditorUtil.getCaretOffset(editor);
        editorChanged(config, editor, offset, completionTriggerModeEnum);
    }

    @Override
    public void editorChanged(@NotNull CompletionTriggerConfig config, @NotNull Editor editor, int offset, CompletionTriggerModeEnum completionTriggerModeEnum) {
        Project project = editor.getProject();

        // Nothing happens unless checkCosy passes for the project; the existing inlays are left
        // untouched in that case.
        if(!Cosy.INSTANCE.checkCosy(project, true)){
            return;
        }
        // 通义灵码注释代码补全接受后逻辑
        if(CompletionTriggerModeEnum.ACCEPT.getName().equals(completionTriggerModeEnum.getName())){
            // The feature flag chooses between the inline-edit manager and the older
            // next-completion request.
            if (CosyConfig.useNewNesFeature()) {
                CosyInlineEditManager.getInstance().inlineEdit(editor, InlineTriggerModeEnum.ACCEPTED);
            } else {
                NextCompletionRequest.build().triggerNext(editor);
            }
        }else{
            // 清理补全提示，开启下次补全流程
            InlineEditUtil.disposeAllInline(editor, InlayDisposeEventEnum.TYPING);
            if (CosyConfig.useNewNesFeature()) {
                CosyInlineEditManager.getInstance().inlineEdit(editor, InlineTriggerModeEnum.TYPING);
            } else {
                InlayPreviewRequest.build().generate(config, editor, completionTriggerModeEnum);
            }
        }
    }

    /**
     * inlay 代码补全
     * @param editor
     * @param offset
     * @param delay
     */
    @Override
    public void toggleInlayCompletion(@NotNull Editor editor, int offset, int delay) {
        // Toggling needs both a non-empty cached list and the latest request; without them there
        // is nothing to cycle through.
        CosyEditorInlayList completionInlayList = CosyCacheKeys.KEY_COMPLETION_INLAY_ITEMS.get(editor);
        InlayCompletionRequest latestRequest = CosyCacheKeys.KEY_COMPLETION_LATEST_REQUEST.get(editor);
        if (completionInlayList == null || completionInlayList.isEmpty() || latestRequest == null) {
            return;
        }

        // TOGGLE_COMPLETION only removes the visuals and keeps the cached list and request, which
        // the steps below reuse. This happens before checkCosy, so inlays are cleared even if that
        // check then fails.
        disposeInlays(editor, InlayDisposeEventEnum.TOGGLE_COMPLETION);
        Project project = editor.getProject();

        if(!Cosy.INSTANCE.checkCosy(project, true)){
            return;
        }

        // 如果inlay items没有达到阈值，则需要请求
        if (delay > completionInlayList.size()) {
            InlayPreviewRequest.build().toggle(editor, latestRequest);
        } else {
            // 显示下一个补全项，执行渲染逻辑
            CosyEditorInlayItem completionInlayItem = completionInlayList.select(
                    completionInlayList.getSelectIndex() + offset);

            if (completionInlayItem != null) {
                // The list's select may return null; in that case nothing is drawn, although the
                // old inlays are already gone.
                renderInlayCompletionItem(latestRequest, completionInlayItem);
            }
        }
    }

    /**
     * 渲染补全内容，新建inlay
     *
     * @param request             请求内容
     * @param completionInlayItem 新的补全项
     */
    @Override
    public void renderInlayCompletionItem(InlayCompletionRequest request, CosyEditorInlayItem completionInlayItem) {
        Editor editor = request.getEditor();
        InlayModel inlayModel = editor.getInlayModel();
        ArrayList<Inlay<CosyInlayRenderer>> inlays = new ArrayList<>();
        // priority and initialOffset advance only for chunks that are actually rendered.
        int priority = 0;
        int initialOffset = 0;
        int totalLine = completionInlayItem.getTotalLineCount();
        // The total line count and the maximum pixel width are computed once and passed to every
        // chunk renderer so all chunks lay out consistently.
        int maxLength = CompletionUtil.getInlayChunkMaxPixelLength(editor, request, completionInlayItem);

        // 渲染inlay
        try {
            for (int i = 0; i < completionInlayItem.getChunks().size(); i++) {
                CosyEditorInlayItem.EditorInlayItemChunk chunk = completionInlayItem.getChunks().get(i);
                // Every chunk except the last is rendered. The last chunk is skipped when its
                // lines joined with newlines are blank, e.g. a trailing block chunk ["", "  "].
                if (i != completionInlayItem.getChunks().size() - 1 || !StringUtils.isBlank(StringUtils.join(chunk.getCompletionLines(), "\n").trim())) {
                    // Effectively final copies let the lambda capture the current loop values.
                    int finalInitialOffset = initialOffset;
                    int finalPriority = priority;
                    // Inlays are created inside a read action.
                    ApplicationManager.getApplication().runReadAction(() -> {
                        // finalInitialOffset tells the renderer how many lines earlier chunks
                        // already took, so its lines continue the item's numbering. For example,
                        // chunks of 1 and 3 lines get initial offsets 0 and 1.
                        CosyDefaultInlayRenderer inlayRenderer = new CosyDefaultInlayRenderer(completionInlayItem, editor, request, chunk.getCompletionLines(), finalInitialOffset, totalLine, maxLength);
                        Inlay<CosyInlayRenderer> inlay = null;
                        switch (chunk.getType()) {
                            case Inline:
                                // The priority is Integer.MAX_VALUE minus the chunk's render
                                // order: the first chunk gets MAX_VALUE and the second
                                // MAX_VALUE-1, which keeps inlays at the same offset in chunk
                                // order.
                                inlay = inlayModel.addInlineElement(completionInlayItem.getEditorOffset(), true, Integer.MAX_VALUE - finalPriority, inlayRenderer);
                                break;
                            case AfterLineEnd:
                                // Every chunk type is anchored at the same item editor offset.
                                inlay = inlayModel.addAfterLineEndElement(completionInlayItem.getEditorOffset(), true, inlayRenderer);
                                break;
                            case Block:
                                // Block chunks relate to the preceding text and are placed below
                                // the line (showAbove is false), with the same descending priority
                                // scheme.
                                inlay = inlayModel.addBlockElement(completionInlayItem.getEditorOffset(), true, false, Integer.MAX_VALUE - finalPriority, inlayRenderer);
                                break;
                            default:
                                break;
                        }
                        // The renderer keeps its inlay so clearInlays can later dispose it through
                        // the renderer.
                        if (inlay != null) {
                            inlayRenderer.setInlay(inlay);
                        }
                        inlays.add(inlay);
                    });
                    priority++;
                    initialOffset += chunk.getCompletionLines().size();
                }
            }
        } catch (Exception e) {
            LOGGER.warn("render inlay error:" + e.getMessage(), e);
        }
    }

    /**
     * 清除补全提示
     * @param editor
     * @param action
     */
    @Override
    public void disposeInlays(@NotNull Editor editor, InlayDisposeEventEnum action) {
        // Passes a null command name to the telemetry report.
        disposeInlays(editor, action, null);
    }

    /**
     * 清除补全提示
     * @param editor
     * @param action
     */
    @Override
    public void disposeInlays(@NotNull Editor editor, InlayDisposeEventEnum action, String commandName) {
        // 获取所有的inlay内容
        List<CosyInlayRenderer> inlayRenders = this.collectInlays(editor, 0, editor.getDocument().getTextLength());
        clearInlays(inlayRenders);
        // The list is read before a possible reset so telemetry still receives the items that were
        // shown.
        CosyEditorInlayList completionInlayList = CosyCacheKeys.KEY_COMPLETION_INLAY_ITEMS.get(editor);
        // 如果非生成中事件和切换补全事件，则需要重置补全状态
        if (!(action == InlayDisposeEventEnum.GENERATING  || action == InlayDisposeEventEnum.TOGGLE_COMPLETION)) {
            // 停止代码补全推理
            cancelCompletion(editor);
            // 重置请求
            InlayCompletionRequest latestRequest = CosyCacheKeys.KEY_COMPLETION_LATEST_REQUEST.get(editor);
            if (latestRequest != null) {
                latestRequest.cancel();
                Disposer.dispose(latestRequest);
                CosyCacheKeys.KEY_COMPLETION_LATEST_REQUEST.set(editor, null);
                CosyCacheKeys.KEY_COMPLETION_LATEST_PROJECT_REQUEST.set(editor.getProject(), null);
            }
            CosyCacheKeys.KEY_COMPLETION_INLAY_ITEMS.set(editor, null);
        }
        // Telemetry is sent only when at least one suggestion inlay was actually removed.
        if (!inlayRenders.isEmpty()) {
            // 上报数据
            TelemetryService.getInstance().disposeCompletion(action, editor, completionInlayList, commandName);
        }
    }

    /**
     * 试图关闭inlay
     * @param inlayRenders
     */
    private void clearInlays(List<CosyInlayRenderer> inlayRenders) {
        for (CosyInlayRenderer render : inlayRenders) {
            Inlay<?> inlay = render.getInlay();
            // Renderers whose inlay was never set are skipped; the others are disposed inside a
            // read action.
            if (inlay != null) {
                ApplicationManager.getApplication().runReadAction(()-> {
                    Disposer.dispose(inlay);
                });
            }
        }
    }

    @Override
    public boolean hasCompletionInlays(@NotNull Editor editor) {
        // An unsupported editor reports no inlays without querying its inlay model.
        if (!isAvailable(editor)) {
            return false;
        }
        int offset = editor.getDocument().getTextLength();
        // Checks the whole document for every inlay kind, including inlays within leading
        // whitespace.
        int nOfCompletionInlays = countCompletionInlays(editor, TextRange.from(0, offset), true, true, true, true);
        return nOfCompletionInlays > 0;
    }

    @Override
    public int countCompletionInlays(@NotNull Editor editor, @NotNull TextRange range, boolean includeInlineInlays,
                                     boolean includeAfterLineEndInlays, boolean includeBlockInlays, boolean includeInlaysWithinLeadingWhitespace) {
        if (!isAvailable(editor)) {
            return 0;
        }
        int textRangeStart = range.getStartOffset();
        int textRangeEnd = range.getEndOffset();
        InlayModel inlayModel = editor.getInlayModel();
        int nOfCompletionInlays = 0;
        if (includeInlineInlays) {
            // Only inlays drawn by CosyInlayRenderer are counted. With
            // includeInlaysWithinLeadingWhitespace false, an inlay counts only if the range end
            // reaches its first non-whitespace character. For example, an inlay at offset 10 whose
            // first line is "    x" counts for a range ending at 14 but not at 12. An inlay with
            // no content lines never counts in that mode.
            nOfCompletionInlays += (int) inlayModel.getInlineElementsInRange(textRangeStart, textRangeEnd).stream().filter((inlay) -> {
                if (!(inlay.getRenderer() instanceof CosyInlayRenderer)) {
                    return false;
                } else {
                    if (includeInlaysWithinLeadingWhitespace) {
                        return true;
                    } else {
                        List<String> contentLines = ((CosyInlayRenderer)inlay.getRenderer()).getContentLines();
                        if (contentLines.isEmpty()) {
                            return false;
                        } else {
                            int firstNonWhitespaceCharOffset = inlay.getOffset() + com.tordenix.intellij.qoder.util.StringUtils.countHeadWhitespaceLength(contentLines.get(0));
                            return range.getEndOffset() >= firstNonWhitespaceCharOffset;
                        }
                    }
                }
            }).count();
        }

        if (includeBlockInlays) {
            // Block and after-line-end inlays are filtered by renderer type only; the
            // leading-whitespace rule does not apply to them.
            nOfCompletionInlays += (int) inlayModel.getBlockElementsInRange(textRangeStart, textRangeEnd).stream().filter((inlayx) -> inlayx.getRenderer() instanceof CosyInlayRenderer).count();
        }

        if (includeAfterLineEndInlays) {
            nOfCompletionInlays += (int) inlayModel.getAfterLineEndElementsInRange(textRangeStart, textRangeEnd).stream().filter((inlay) -> inlay.getRenderer() instanceof CosyInlayRenderer).count();
        }
        return nOfCompletionInlays;
    }

    /**
     * 收集inlay
     * @param editor
     * @param textRangeStart
     * @param textRangEnd
     * @return
     */
    public List<CosyInlayRenderer> collectInlays(@NotNull Editor editor, int textRangeStart, int textRangEnd) {
        // Availability is checked through the registered manager instance rather than this object;
        // an unavailable editor yields an empty list.
        CosyInlayManager inlineCompletionManager = CosyInlayManager.getInstance();
        if (!inlineCompletionManager.isAvailable(editor)) {
            return Collections.emptyList();
        } else {
            InlayModel inlayModel = editor.getInlayModel();
            // Renderers are gathered in order: inline first, then after-line-end, then block.
            List<Inlay<?>> inlineElementsInRange = new ArrayList<>();
            inlineElementsInRange.addAll(inlayModel.getInlineElementsInRange(textRangeStart, textRangEnd));
            inlineElementsInRange.addAll(inlayModel.getAfterLineEndElementsInRange(textRangeStart, textRangEnd));
            inlineElementsInRange.addAll(inlayModel.getBlockElementsInRange(textRangeStart, textRangEnd));
            List<CosyInlayRenderer> result = new ArrayList<>();
            for (Inlay<?> inlay : inlineElementsInRange) {
                if (inlay.getRenderer() instanceof CosyInlayRenderer) {
                    result.add((CosyInlayRenderer) inlay.getRenderer());
                }
            }
            return result;
        }
    }

    /**
     * 应用整块的补全内容
     * @param editor
     * @param lineCount
     * @return
     */
    @Override
    @RequiresEdt
    public boolean applyCompletion(@NotNull Editor editor, Integer lineCount) {
        if (editor.isDisposed()) {
            LOGGER.warn("editor already disposed");
            return false;
        }
        Project project = editor.getProject();
        if (project == null || project.isDisposed()) {
            LOGGER.warn("project disposed or null: " + project);
            return false;
        }
        // Accepting is refused while a request is still being processed for this editor.
        if (isProcessing(editor)) {
            LOGGER.warn("can't apply inlays while processing");
            return false;
        }
        // 应用补全内容时，有些逻辑需要同步控制，不能在并发场景下执行
        synchronized (CosyCacheKeys.KEY_COMPLETION_INLAY_ITEMS) {
            CosyEditorInlayList completionInlayList = CosyCacheKeys.KEY_COMPLETION_INLAY_ITEMS.get(editor);
            // With no cached list there is nothing to accept, and the method returns false.
            if (completionInlayList == null) {
                return false;
            }
            // The accept timestamp is recorded before the inlays and cache are torn down.
            TelemetryService.getInstance().updateTimestamp(TimestampEnum.ACCEPT_TIMESTAMP_TYPE.getType(), System.currentTimeMillis());
            // 应用补全，关闭inlay，移除缓存
            disposeInlays(editor, InlayDisposeEventEnum.ACCEPTED);

            CosyEditorInlayItem selectedItem = completionInlayList.getCurrentInlayItem();

            // Returns true even when the list has no current item and nothing is inserted.
            if (selectedItem != null) {
                applyCompletion(project, editor, selectedItem, lineCount);
            }
            return true;
        }
    }

    /**
     * 将lines对应内容应用 + 遥测上报
     * @param project
     * @param editor
     * @param item
     * @param lineCount
     */
    @Override
    @RequiresEdt
    public void applyCompletion(@NotNull Project project,
                                @NotNull Editor editor,
                                @NotNull CosyEditorInlayItem item,
                                Integer lineCount) {
        if (project.isDisposed()) {
            return;
        }
        String content = null;
        // 根据lines选择 content 内容
        if (lineCount != null) {
            // With a line count, item.getLines supplies the partial text; if no count is given or
            // it returns null, the item's full content is used.
            content = item.getLines(lineCount);
        }
        if (content == null) {
            content = item.getContent();
        }

        // May prefix a newline when this item was already partly accepted.
        content = getCompletionInsertContent(item, editor, content);

        insertInlayContent(editor, content);
        // Marking the item accepted after insertion changes how getCompletionInsertContent treats
        // later text from the same item.
        item.setAccepted(true);

        // The reported line is the document line of the item's anchor offset, looked up after
        // insertion.
        int line = editor.getDocument().getLineNumber(item.getEditorOffset());

        // 追加插入内容
        String filePath = EditorUtil.getEditorFilePath(editor);
        TelemetryService.getInstance().telemetryTextChange(new TextChangeContext(
                editor.getProject(),
                filePath,
                content,
                line,
                true,
                LanguageUtil.getLanguageByFilePath(filePath),
                "completion"
        ));
        // Reports the requested line count, or the item's total line count when none was given,
        // together with the character length of the computed content.
        TelemetryService.getInstance().applyCompletion(editor,
                item,
                lineCount == null ? item.getTotalLineCount() : lineCount,
                content.length());
    }

    private void insertInlayContent(@NotNull Editor editor, String content) {
        // The insert runs as a write command, so it becomes a single undoable step.
        WriteCommandAction.runWriteCommandAction(editor.getProject(), "Apply Tongyi Inline Suggestion", "TONGYI", () -> {
            // 如果文档不接受\r，需要删除特殊字符（\r），否则会导致粘贴的文本出现空行问题
            String finalContent = content;
            Document document = editor.getDocument();
            // Only a DocumentImpl is checked; other document types receive carriage returns
            // unchanged.
            if ((document instanceof DocumentImpl) && !((DocumentImpl) document).acceptsSlashR()) {
                finalContent = StringUtils.remove(finalContent, '\r');
            }

            // 删除尾部无内容的换行符
            finalContent = StringUtils.stripEnd(finalContent, " \t\n");

            // 光标标记所在位置为插入后光标的位置，无标记时移动到内容末尾
            int cursorMoveOffset = finalContent.indexOf("<|cursor|>");
            if (cursorMoveOffset < 0) {
                cursorMoveOffset = finalContent.length();
            } else {
                finalContent = finalContent.replace("<|cursor|>", "");
            }

            // Text goes in at the current caret offset, not at the item's anchor offset.
            int offset = editor.getCaretModel().getOffset();
            document.insertString(offset, finalContent);
            // The caret offset is read again after insertion, and the step from the marker (or the
            // content length) is added to it.
            editor.getCaretModel().moveToOffset(editor.getCaretModel().getOffset() + cursorMoveOffset);
        });
    }

    /**
     * 通过 tab 键接受单行补全项，并继续补全操作 + 遥测上报
     * @param editor
     * @return
     */
    @Override
    public boolean applyCompletionByLine(@NotNull Editor editor) {
        if (editor.isDisposed()) {
            LOGGER.warn("editor already disposed");
            return false;
        }
        Project project = editor.getProject();
        if (project == null || project.isDisposed()) {
            LOGGER.warn("project disposed or null: " + project);
            return false;
        }
        if (isProcessing(editor)) {
            LOGGER.warn("can't apply inlays while processing");
            return false;
        }
        // Same lock as the whole-item accept, so the two accept paths cannot interleave.
        synchronized (CosyCacheKeys.KEY_COMPLETION_INLAY_ITEMS) {
            CosyEditorInlayList completionInlayList = CosyCacheKeys.KEY_COMPLETION_INLAY_ITEMS.get(editor);
            if (completionInlayList == null) {
                return false;
            }
            TelemetryService.getInstance().updateTimestamp(TimestampEnum.ACCEPT_TIMESTAMP_TYPE.getType(), System.currentTimeMillis());
            // 清除所有渲染的补全项
            List<CosyInlayRenderer> inlayRenders = this.collectInlays(editor, 0, editor.getDocument().getTextLength());
            clearInlays(inlayRenders);

            // 清理当前补全项中所有行内补全项
            CosyEditorInlayItem currentInlayItem = completionInlayList.getCurrentAndRemoveOtherInlayItem();
            if (currentInlayItem != null) {
                // The returned line is what gets inserted; afterwards the item's remaining total
                // line count decides whether anything is left to show.
                String line = currentInlayItem.refactorByAcceptLine();
                // A blank line inserts nothing, yet the inlays are already cleared and the method
                // still returns true.
                if (StringUtils.isNotBlank(line)) {
                    line = getCompletionInsertContent(currentInlayItem, editor, line);
                    insertInlayContent(editor, line);
                    int lineNo = editor.getDocument().getLineNumber(currentInlayItem.getEditorOffset());

                    // 追加插入内容
                    String filePath = EditorUtil.getEditorFilePath(editor);
                    TelemetryService.getInstance().telemetryTextChange(new TextChangeContext(
                            editor.getProject(),
                            filePath,
                            line,
                            lineNo,
                            true,
                            LanguageUtil.getLanguageByFilePath(filePath),
                            "completion"
                    ));
                    // A line-by-line accept is reported as exactly one line.
                    TelemetryService.getInstance().applyCompletion(editor,
                            currentInlayItem, 1, line.length());


                    // When lines remain, the item and the latest request are re-anchored at the
                    // new caret, and their file content and position are refreshed before the
                    // remainder is drawn. Otherwise the ACCEPTED disposal resets all cached state.
                    if(currentInlayItem.getTotalLineCount() > 0){
                        InlayCompletionRequest latestRequest = CosyCacheKeys.KEY_COMPLETION_LATEST_REQUEST.get(editor);
                        currentInlayItem.setEditorOffset(editor.getCaretModel().getOffset());
                        latestRequest.setCursorOffset(editor.getCaretModel().getOffset());
                        latestRequest.getParams().setFileContent(editor.getDocument().getText());
                        LogicalPosition logicalPosition = editor.getCaretModel().getLogicalPosition();
                        // The column is the character offset within the line. For example, caret
                        // offset 120 on a line starting at 100 gives 20. At the line start it is
                        // 0, so the logical column is used instead.
                        int offset = editor.getCaretModel().getOffset() - editor.getDocument().getLineStartOffset(logicalPosition.line);
                        offset = offset > 0 ? offset : logicalPosition.column;
                        latestRequest.getParams().setPosition(new Position(logicalPosition.line, offset));
                        renderInlayCompletionItem(latestRequest, currentInlayItem);
                    } else {
                        disposeInlays(editor, InlayDisposeEventEnum.ACCEPTED);
                    }
                    // After the first accepted line, getCompletionInsertContent may prefix later
                    // lines of this item with a newline.
                    currentInlayItem.setAccepted(true);
                }
            }
            return true;
        }
    }

    private String getCompletionInsertContent(CosyEditorInlayItem currentInlayItem, Editor editor, String content) {
        // Applies only to an item that was already partly accepted and to text that does not start
        // with a newline.
        if(currentInlayItem.isAccepted() && !content.startsWith("\n")){
            // 如果已经在代码补全逻辑执行之后
            String linePrefix = CompletionUtil.getCursorPrefix(editor, editor.getCaretModel().getOffset());
            String lineSuffix = CompletionUtil.getCursorSuffix(editor, editor.getCaretModel().getOffset());
            // A non-blank prefix and a blank suffix mean the caret sits at the end of written
            // code. For example, after "int a = 1;" the next line "int b = 2;" becomes "\nint b =
            // 2;". With a blank prefix, such as caret on indentation, the text is inserted as is.
            if(StringUtils.isNotBlank(linePrefix) && StringUtils.isBlank(lineSuffix)){
                // 当前行已经有补全内容，则插入换行符
                content = "\n" + content;
            }
        }
        return content;
    }

    /**
     * 取消代码推理
     * @param editor
     */
    @Override
    public void cancelCompletion(@NotNull Editor editor) {
        // Cancels pending inlay completions for the editor's whole project, not just this editor.
        CosyCompletionService.getInstance().cancelInlayCompletions(editor.getProject());
    }

    @Override
    public void dispose() {
        // no items to do
    }

    /**
     * 是否正在处理中
     * @param editor
     * @return
     */
    private boolean isProcessing(@NotNull Editor editor) {
        // Reads the per-editor processing flag set elsewhere while a request is running.
        Boolean isEditorProcessing = CosyCacheKeys.KEY_COMPLETION_PROCESSING.get(editor);
        return isEditorProcessing;
    }
}
