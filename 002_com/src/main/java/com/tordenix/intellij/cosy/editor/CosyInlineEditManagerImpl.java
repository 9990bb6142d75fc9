/*
 * Drives the inline edit suggestion lifecycle in an editor: it starts a request, jumps to or
 * applies the suggested rewrite, and removes what is on screen. A trigger passes the feature and
 * plugin checks, clears earlier inline content, skips escaped areas, and then hands off to one of
 * two request builders. Accepting reads the current request from the project's inline edit
 * session. The first accept only moves the caret to the change; a later one replaces the document
 * lines in a write command, moves the caret, may start a new request, and reports telemetry on
 * another thread.
 */
package com.tordenix.intellij.cosy.editor;

import com.tordenix.intellij.cosy.chat.processor.CompletionEditPredictActionProcessor;
import com.tordenix.intellij.cosy.common.CosyCacheKeys;
import com.tordenix.intellij.cosy.common.CosyConfig;
import com.tordenix.intellij.cosy.concurrent.InlineEditActionProcessor;
import com.tordenix.intellij.cosy.core.Cosy;
import com.tordenix.intellij.cosy.core.lsp.LanguageWebSocketService;
import com.tordenix.intellij.cosy.core.lsp.model.model.RewriteCodeAction;
import com.tordenix.intellij.cosy.editor.action.InlineActionType;
import com.tordenix.intellij.cosy.editor.cache.InlineEditCache;
import com.tordenix.intellij.cosy.editor.inline.InlineEditUtil;
import com.tordenix.intellij.cosy.editor.model.DiffChangeModel;
import com.tordenix.intellij.cosy.editor.model.InlayDisposeEventEnum;
import com.tordenix.intellij.cosy.editor.model.InlineEditRequest;
import com.tordenix.intellij.cosy.editor.model.InlineEditSession;
import com.tordenix.intellij.cosy.editor.render.InlineEditRender;
import com.tordenix.intellij.cosy.editor.render.InsertedCodeInlayRenderer;
import com.tordenix.intellij.cosy.editor.request.InlineEditRequestBuilder;
import com.tordenix.intellij.cosy.editor.request.NewNesRequestBuilder;
import com.tordenix.intellij.cosy.search.enums.InlineTriggerModeEnum;
import com.tordenix.intellij.cosy.service.TelemetryService;
import com.tordenix.intellij.cosy.service.model.TextChangeContext;
import com.tordenix.intellij.cosy.util.EditorUtil;
import com.tordenix.intellij.cosy.util.LanguageUtil;
import com.tordenix.intellij.cosy.util.ThreadUtil;
import com.intellij.diff.fragments.LineFragment;
import com.intellij.diff.util.LineRange;
import com.intellij.injected.editor.EditorWindow;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class CosyInlineEditManagerImpl implements CosyInlineEditManager {

    private static final Logger LOGGER = Logger.getInstance(CosyInlineEditManagerImpl.class);

    @Override
    public void inlineEdit(@NotNull Editor editor, InlineTriggerModeEnum triggerMode) {
        // Uses the current caret offset as the trigger position.
        inlineEdit(editor, EditorUtil.getCaretOffset(editor), triggerMode);
    }

    @Override
    public void inlineEdit(@NotNull Editor editor, int cursorOffset, InlineTriggerModeEnum triggerMode) {
        // Defaults the dispose event to TYPING, so inline content still showing is removed as if
        // the user had typed.
        inlineEdit(editor, cursorOffset, triggerMode, InlayDisposeEventEnum.TYPING);
    }

    @Override
    public void inlineEdit(@NotNull Editor editor, int cursorOffset, InlineTriggerModeEnum triggerMode, InlayDisposeEventEnum disposeEvent) {
        // 判断是否关闭了Inline功能
        if (CosyConfig.useNewNesFeature()) {
            // The feature switch checked here depends on the same config flag that picks the
            // builder further down, so the check always matches the builder that runs.
            if (!InlineEditUtil.isEnableNEXT()) {
                return;
            }
        } else {
            if (!InlineEditUtil.isEnableNES()) {
                return;
            }
        }

        // 判断插件状态，如果生效，则继续，如果不生效则不继续
        Project project = editor.getProject();
        // Stops when the plugin check fails for this project.
        if (!Cosy.INSTANCE.checkCosy(project, true)) {
            return;
        }


        // 在逃逸区域中，忽略当前inline edit
        InlineEditUtil.disposeAllInline(editor, disposeEvent);
        // Earlier inline content is already disposed at this point, so nothing stays on screen
        // even when the offset lies in an area recorded by an earlier ESC dismissal in
        // clearInlineEditRender.
        if (InlineEditCache.checkEscapeArea(editor, cursorOffset)) {
            LOGGER.info("Escape area, ignore inline edit at " + cursorOffset);
            return;
        }

        if (CosyConfig.useNewNesFeature()) {
            NewNesRequestBuilder.build().generate(editor, cursorOffset, triggerMode);
        } else {
            InlineEditRequestBuilder.build().generate(editor, cursorOffset, triggerMode);
        }
    }

    @Override
    public boolean applyInlineEdit(@NotNull Editor originalEditor) {
        // 获取可用editor
        CosyInlayManager editorManager = CosyInlayManager.getInstance();
        Editor editor;
        // An injected-language window that is not usable for inlays falls back to its host editor;
        // any other editor is used as given.
        if (!editorManager.isAvailable(originalEditor) && originalEditor instanceof EditorWindow) {
            editor = ((EditorWindow) originalEditor).getDelegate();
        } else {
            editor = originalEditor;
        }

        if (editor.isDisposed()) {
            LOGGER.warn("Editor already disposed");
            // Each early failure reports false to the action processor so the next queued action
            // can run, and the method returns false.
            InlineEditActionProcessor.INSTANCE.triggerNextConsumption(false);
            return false;
        }

        Project project = editor.getProject();
        if (project == null || project.isDisposed()) {
            LOGGER.warn("Project disposed or null: " + project);
            InlineEditActionProcessor.INSTANCE.triggerNextConsumption(false);
            return false;
        }

        InlineEditSession session = CosyCacheKeys.KEY_INLINE_EDIT_SESSION.get(project);
        if (session == null) {
            InlineEditActionProcessor.INSTANCE.triggerNextConsumption(false);
            return false;
        }

        InlineEditRequest request = session.getCurrentRequest();
        if (request == null) {
            InlineEditActionProcessor.INSTANCE.triggerNextConsumption(false);
            return false;
        }

        // The NEXT_EDIT result must have an edit range, because telemetry later offsets its line
        // numbers by the range start.
        RewriteCodeAction item = (RewriteCodeAction) request.getActionResult(InlineActionType.NEXT_EDIT.getActionType());
        if (item == null || item.getEditRange() == null) {
            LOGGER.warn("Invalid inline edit item: " + item);
            InlineEditActionProcessor.INSTANCE.triggerNextConsumption(false);
            return false;
        }

        // 如果是第一次执行，只跳转改变的代码行
        if (request.isChangeActivated()) {
            // Disposing with ACCEPTED skips the false signal and the dispose telemetry, and it
            // only disposes the render rather than cancelling the request. This keeps the diff
            // model readable for applyEditChange, and consumption is then signalled once with
            // true.
            disposeInlineEdits(editor, InlayDisposeEventEnum.ACCEPTED, null);
            applyEditChange(project, editor, request, item);
            InlineEditActionProcessor.INSTANCE.triggerNextConsumption(true);
        } else {
            // This branch returns true without signalling the action processor.
            activeToChangeLine(editor, request);
        }

        return true;
    }

    /**
     * 定位到被修改代码
     */
    private void activeToChangeLine(@NotNull Editor editor, InlineEditRequest request) {
        int changeStartOffset;
        // The target is the start of the changed lines, computed against the current document.
        changeStartOffset = request.getRender().getDiffChangeModel().getLineStartOffsetBeforeChange(editor.getDocument());
        editor.getCaretModel().moveToOffset(changeStartOffset);
        editor.getScrollingModel().scrollToCaret(ScrollType.MAKE_VISIBLE);

        request.setRenderActive(true);
    }


    /**
     * Replaces the original changed line range with the rewrite code in one undoable write command
     * and places the caret. It then reports the acceptance and each added line block from a
     * background thread.
     */
    private void applyEditChange(@NotNull Project project, @NotNull Editor editor, InlineEditRequest request, RewriteCodeAction item) {
        DiffChangeModel diffChangeModel = request.getRender().getDiffChangeModel();
        String rewriteCode = diffChangeModel.getRewriteChangeCode();
        LineRange range = diffChangeModel.getOriginalChangeLineRange();
        Document document = editor.getDocument();
        WriteCommandAction.runWriteCommandAction(project, "Apply Tongyi Inline Edit", "TONGYI", () -> {
            String code = rewriteCode;
            // Removes carriage returns when the document does not accept them.
            if (document instanceof DocumentImpl && !((DocumentImpl) document).acceptsSlashR()) {
                code = StringUtils.remove(code, '\r');
            }

            int startOffset = 0;
            if (range.start >= document.getLineCount()) {
                startOffset = document.getTextLength();
            } else {
                startOffset = document.getLineStartOffset(range.start);
            }

            // An empty range is a pure insertion before line range.start. For example, the
            // document "a" with range 1..1 and code "b" becomes "b\n", then "\nb\n" because the
            // last char is not a newline, which yields "a\nb\n".
            if (range.start == range.end) {
                if (!code.endsWith("\n")) {
                    code += "\n";
                }
                // 如果是最后一行了，直接append到文本后面
                if (range.start >= document.getLineCount()) {
                    if (document.getTextLength() > 0) {
                        char lastChar = document.getText().charAt(document.getTextLength() - 1);
                        if (lastChar != '\n') {
                            code = "\n" + code;
                        }
                    }
                }
                document.insertString(startOffset, code);
            } else {
                // One past the end of line range.end-1 includes that line's break, so whole lines
                // are replaced. For "x\ny" and range 1..2, startOffset is 2 and the end is 3+1=4,
                // which is clamped to the length 3.
                int endOffset = document.getLineEndOffset(range.end - 1) + 1;

                if (endOffset >= (document.getTextLength() + 1)) {
                    endOffset = document.getTextLength();
                }
                String oldText = document.getText(new TextRange(startOffset, endOffset));
                // A non-empty rewrite keeps the trailing newline of the replaced text so the next
                // line is not joined to it; an empty rewrite deletes the lines together with their
                // break.
                if (oldText.endsWith("\n") && !"".equals(code) && !code.endsWith("\n")) {
                    code += "\n";
                }
                document.replaceString(startOffset, endOffset, code);
            }

            // The diff model's end-of-change offset is preferred, and -1 falls back to the end of
            // the inserted text.
            int targetOffset = request.getRender().getDiffChangeModel().getEndOffsetAfterChange(document);
            if (targetOffset != -1) {
                editor.getCaretModel().moveToOffset(targetOffset);
            } else {
                editor.getCaretModel().moveToOffset(startOffset + code.length());
            }
            editor.getScrollingModel().scrollToCaret(ScrollType.MAKE_VISIBLE);

            // 如果当前队列为空，且没有新的点击事件到来，则获取当前光标下的inline edit
            if (InlineEditActionProcessor.INSTANCE.isEmptyUnSafely()) {
                CosyInlineEditManager.getInstance().inlineEdit(editor, InlineTriggerModeEnum.ACCEPTED);
            }
        }, new PsiFile[0]);

        // Telemetry runs off the calling thread once the write command has returned.
        ThreadUtil.execute(() -> {
            TelemetryService.getInstance().acceptInlineEdit(editor, request);
            // 上报每段新增的代码
            String filePath = EditorUtil.getEditorFilePath(editor);
            String code = item.getContent();
            // A limit of -1 keeps trailing empty strings, so side-2 line indexes of the diff map
            // one-to-one onto content lines.
            String[] lines = code.split("\n", -1);
            for (LineFragment fragment: request.getRender().getDiffChangeModel().getDiffResult()) {
                // Fragments with an empty side-2 range are pure deletions that add no lines, so
                // they are skipped.
                if (fragment.getStartLine2() == fragment.getEndLine2()) {
                    continue;
                }
                int lineNumber = fragment.getStartLine2() + item.getEditRange().getStart().getLine();
                String[] newLines = Arrays.copyOfRange(lines, fragment.getStartLine2(), fragment.getEndLine2());
                code = String.join("\n", newLines);
                TelemetryService.getInstance().telemetryTextChange(new TextChangeContext(editor.getProject(), filePath, code, lineNumber, true, LanguageUtil.getLanguageByFilePath(filePath), "nes"));
            }
        });

    }

    @Override
    public void disposeInlineEdits(@NotNull Editor editor, InlayDisposeEventEnum disposeAction, String commandName) {
        // On ESC, the rendered action's start and end lines, content and path are stored per
        // project with the current time under KEY_LAST_DISPOSE_ACTION.
        if (null != InlineEditRender.CURRENT_ACTION && InlayDisposeEventEnum.ESC_ACTION == disposeAction) {
            CosyCacheKeys.KEY_LAST_DISPOSE_ACTION.set(editor.getProject(), Pair.create(System.currentTimeMillis(),
                    new CompletionEditPredictActionProcessor.NextEditAction(
                            InlineEditRender.CURRENT_ACTION.getEditRange().getStart().getLine(),
                            InlineEditRender.CURRENT_ACTION.getEditRange().getEnd().getLine(),
                            InlineEditRender.CURRENT_ACTION.getContent(),
                            InlineEditRender.CURRENT_ACTION.getFilePath()
                    )));
        }

        // Every dismissal other than an accept releases the action processor with false; an accept
        // signals it in applyInlineEdit instead.
        if (InlayDisposeEventEnum.ACCEPTED != disposeAction) {
            InlineEditActionProcessor.INSTANCE.triggerNextConsumption(false);
        }

        Project project = editor.getProject();
        if (project == null || project.isDisposed()) {
            return;
        }

        // dispose当前的inline edit内容
        boolean validDispose = false;
        // Scans the whole document and disposes each valid InsertedCodeInlayRenderer inlay inside
        // a read action.
        List<Inlay<?>> inlays = EditorUtil.collectInlays(editor, 0, editor.getDocument().getTextLength());
        for (Inlay<?> inlay : inlays) {
            Object renderer = inlay.getRenderer();
            if (renderer instanceof InsertedCodeInlayRenderer) {
                if (inlay.isValid()) {
                    ApplicationManager.getApplication().runReadAction((Runnable) () -> Disposer.dispose(inlay));
                    validDispose = true;
                }
            }
        }

        InlineEditSession session = CosyCacheKeys.KEY_INLINE_EDIT_SESSION.get(project);
        if (session == null) {
            return;
        }
        InlineEditRequest request = session.getCurrentRequest();
        if (request == null) {
            return;
        }
        // Its result, together with validDispose, decides whether any inline content was actually
        // shown and so worth reporting.
        boolean highlightDispose = clearInlineEditRender(project, editor, disposeAction, request);

        // ACCEPT事件已经在applyEditChange统计，此处不用重复统计
        if (!InlayDisposeEventEnum.ACCEPTED.getName().equals(disposeAction.getName()) && (validDispose || highlightDispose)) {
            TelemetryService.getInstance().disposeInlineEdit(editor, request, disposeAction, commandName);
        }
    }

    /**
     * Cancels pending ordinary completion, then disposes only the render on accept and cancels the
     * whole request otherwise. On ESC it records an escape area, which inlineEdit then skips.
     * Returns whether an inline edit was showing before teardown.
     */
    private boolean clearInlineEditRender(@NotNull Project project, @NotNull Editor editor, @NotNull InlayDisposeEventEnum disposeAction, @NotNull InlineEditRequest request) {
        //cancel normal completion
        LanguageWebSocketService languageWebSocketService = Cosy.INSTANCE.getLanguageService(project);
        if (null != languageWebSocketService) {
            languageWebSocketService.cancelInlayCompletion();
        }

        // Captured before the render is disposed or the request is cancelled.
        boolean hasShowingInlineEdit = request.getRender().hasShowingInlineEdit();
        // NES action accepted
        if (InlayDisposeEventEnum.ACCEPTED == disposeAction) {
            request.onlyDisposeRender();
        } else {
            request.cancel();
        }

        if (InlayDisposeEventEnum.ESC_ACTION.getName().equals(disposeAction.getName())) {
            InlineEditCache.recordEscapeArea(editor, request);
        }
        return hasShowingInlineEdit;
    }

    @Override
    public boolean hasInlineEdits(@NotNull Editor editor) {
        Project project = editor.getProject();
        if (project == null || project.isDisposed()) {
            return false;
        }

        InlineEditSession session = CosyCacheKeys.KEY_INLINE_EDIT_SESSION.get(project);
        if (session == null) {
            return false;
        }

        InlineEditRequest request = session.getCurrentRequest();
        if (request == null) {
            return false;
        }

        // True only when a session, a current request and a showing render all exist.
        return request.getRender().hasShowingInlineEdit();
    }

    @Override
    public void dispose() {

    }
}
