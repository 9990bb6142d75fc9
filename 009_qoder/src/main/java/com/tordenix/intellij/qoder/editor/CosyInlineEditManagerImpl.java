/*
 * Drives next-edit suggestions for an editor. Each inlineEdit overload funnels into the
 * four-argument form, which clears the old suggestion and starts a new request. The project-level
 * InlineEditSession under CosyCacheKeys.KEY_INLINE_EDIT_SESSION supplies the current
 * InlineEditRequest that applyInlineEdit, disposeInlineEdits and hasInlineEdits all read. Applying
 * is two-step: a call on a request whose change is not activated only moves the caret to the
 * change and marks the render active, while a call on an activated change writes the rewrite into
 * the document, disposes the inlays and sends telemetry on a background thread. Each failing exit
 * of applyInlineEdit reports false to InlineEditActionProcessor, and a completed write reports
 * true.
 */
package com.tordenix.intellij.qoder.editor;

import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.cosy.concurrent.InlineEditActionProcessor;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.LanguageWebSocketService;
import com.tordenix.intellij.qoder.core.lsp.model.model.RewriteCodeAction;
import com.tordenix.intellij.qoder.editor.action.InlineActionType;
import com.tordenix.intellij.qoder.editor.cache.InlineEditCache;
import com.tordenix.intellij.qoder.editor.inline.InlineEditUtil;
import com.tordenix.intellij.qoder.editor.model.DiffChangeModel;
import com.tordenix.intellij.qoder.editor.model.InlayDisposeEventEnum;
import com.tordenix.intellij.qoder.editor.model.InlineEditRequest;
import com.tordenix.intellij.qoder.editor.model.InlineEditSession;
import com.tordenix.intellij.qoder.editor.render.InsertedCodeInlayRenderer;
import com.tordenix.intellij.qoder.editor.request.InlineEditRequestBuilder;
import com.tordenix.intellij.qoder.search.enums.InlineTriggerModeEnum;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.service.model.TextChangeContext;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.LanguageUtil;
import com.tordenix.intellij.qoder.util.ThreadUtil;
import com.intellij.diff.fragments.LineFragment;
import com.intellij.diff.util.LineRange;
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
import com.intellij.openapi.util.TextRange;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Cosy inline edit logic manager implement.
 */
public class CosyInlineEditManagerImpl implements CosyInlineEditManager {
    private static final Logger LOGGER = Logger.getInstance(CosyInlineEditManagerImpl.class);

    /**
     * Main entry of the NES feature.
     *
     * @param editor editor
     */
    @Override
    public void inlineEdit(@NotNull Editor editor, InlineTriggerModeEnum triggerMode) {
        // Uses the current caret position as the request anchor and delegates, so all checks live
        // in the four-argument overload.
        inlineEdit(editor, EditorUtil.getCaretOffset(editor), triggerMode);
    }

    @Override
    public void inlineEdit(@NotNull Editor editor, int cursorOffset, InlineTriggerModeEnum triggerMode) {
        // Defaults the dispose reason to TYPING, so a previous suggestion cleared by this request
        // is recorded as removed by typing.
        inlineEdit(editor, cursorOffset, triggerMode, InlayDisposeEventEnum.TYPING);
    }

    /**
     * Order matters: the feature and service checks run first, so nothing is disposed when the
     * feature is off, and the old suggestion is disposed before the escape-area check, so even an
     * ignored position clears what was shown.
     */
    @Override
    public void inlineEdit(@NotNull Editor editor, int cursorOffset, InlineTriggerModeEnum triggerMode,
            InlayDisposeEventEnum disposeEvent) {
        if (!InlineEditUtil.isEnableNES()) {
            return;
        }
        Project project = editor.getProject();
        if (!Cosy.INSTANCE.checkCosy(project, true)) {
            return;
        }

        // 1. Cancel the last edit result;
        InlineEditUtil.disposeAllInline(editor, disposeEvent);

        // 2. Judge whether the position is in the escape record;
        if (InlineEditCache.checkEscapeArea(editor, cursorOffset)) {
            // Offsets inside an area the user dismissed with Escape, recorded in
            // clearInlineEditRender, get no new request.
            LOGGER.info("Escape area, ignore inline edit at " + cursorOffset);
            return;
        }

        // 3. Start calling for NES.
        InlineEditRequestBuilder.build()
                .generate(editor, cursorOffset, triggerMode);
    }

    /**
     * Returns true both when it only focused the change and when it wrote it; false means there
     * was no usable suggestion.
     */
    @Override
    public boolean applyInlineEdit(@NotNull Editor editor) {
        if (editor.isDisposed()) {
            LOGGER.warn("Editor already disposed");
            // Each early false return reports a failed consumption to InlineEditActionProcessor
            // before leaving, matching the other failure paths below.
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

        // The cast expects the NEXT_EDIT action result to be a RewriteCodeAction; a missing result
        // or one without an edit range is rejected next.
        RewriteCodeAction item = (RewriteCodeAction) request.getActionResult(InlineActionType.NEXT_EDIT.getActionType());
        // Validate the edit item;
        if (item == null || item.getEditRange() == null) {
            LOGGER.warn("Invalid inline edit item: " + item);
            InlineEditActionProcessor.INSTANCE.triggerNextConsumption(false);
            return false;
        }

        // Determine a result has show.
        if (request.isChangeActivated()) {
            // ACCEPTED disposal calls onlyDisposeRender instead of cancel and skips both the
            // failure signal and dispose telemetry; success is reported only after the write
            // below.
            disposeInlineEdits(editor, InlayDisposeEventEnum.ACCEPTED, null);
            applyEditChange(project, editor, request, item);

            InlineEditActionProcessor.INSTANCE.triggerNextConsumption(true);
        } else {
            // Active the change line render.
            activeToChangeLine(editor, request);
        }

        return true;
    }

    /**
     * Moves the caret to the start of the first changed line as it stands in the current document,
     * scrolls it into view, then sets the render active.
     */
    private void activeToChangeLine(@NotNull Editor editor, InlineEditRequest request) {
        // Redirect to modified content.
        int changeStartOffset = request.getRender().getDiffChangeModel().getLineStartOffsetBeforeChange(
                editor.getDocument());
        editor.getCaretModel().moveToOffset(changeStartOffset);
        editor.getScrollingModel().scrollToCaret(ScrollType.MAKE_VISIBLE);
        request.setRenderActive(true);
    }

    /**
     * Replaces the original line range from the diff model with its rewrite code inside one write
     * command, then reports acceptance and per-fragment text changes on a background thread.
     */
    private void applyEditChange(@NotNull Project project, @NotNull Editor editor, InlineEditRequest request,
            RewriteCodeAction item) {
        DiffChangeModel diffChangeModel = request.getRender().getDiffChangeModel();
        String rewriteCode = diffChangeModel.getRewriteChangeCode();
        LineRange range = diffChangeModel.getOriginalChangeLineRange();

        Document document = editor.getDocument();
        WriteCommandAction.runWriteCommandAction(project, "Apply Tongyi Inline Edit", "TONGYI", () -> {
            String code = rewriteCode;
            // Support windows editor file.
            if (document instanceof DocumentImpl && !((DocumentImpl) document).acceptsSlashR()) {
                code = StringUtils.remove(code, '\r');
            }

            int startOffset = 0;
            // A start line at or past the line count means appending, so the offset becomes the
            // document end.
            if (range.start >= document.getLineCount()) {
                startOffset = document.getTextLength();
            } else {
                startOffset = document.getLineStartOffset(range.start);
            }

            // An empty range (start equals end) is a pure insertion at the start of that line; a
            // trailing newline keeps the following line on its own line.
            if (range.start == range.end) {
                // Insert a new line.
                if (!code.endsWith("\n")) {
                    code = code + "\n";
                }

                // Appending to a non-empty document that lacks a final newline needs a leading
                // newline too; e.g. text "x" with code "y" ends as "x\ny\n".
                if (range.start >= document.getLineCount() && document.getTextLength() > 0) {
                    char lastChar = document.getText().charAt(document.getTextLength() - 1);
                    if (lastChar != '\n') {
                        code = "\n" + code;
                    }
                }

                document.insertString(startOffset, code);
            } else {
                int endOffset = document.getLineEndOffset(range.end - 1) + 1;
                // On a last line without a trailing newline that +1 runs past the text, so it is
                // clamped to the text length.
                if (endOffset >= document.getTextLength() + 1) {
                    endOffset = document.getTextLength();
                }

                String oldText = document.getText(new TextRange(startOffset, endOffset));
                // If the replaced text ended with a newline but a non-empty rewrite does not, one
                // is added so the next line is not joined; an empty rewrite deletes the lines
                // together with their newline.
                if (oldText.endsWith("\n") && !"".equals(code) && !code.endsWith("\n")) {
                    code = code + "\n";
                }

                document.replaceString(startOffset, endOffset, code);
            }

            // Prefers the diff model's end offset after the change; -1 means none, so the caret
            // falls back to the end of the written code.
            int targetOffset = request.getRender().getDiffChangeModel().getEndOffsetAfterChange(document);
            if (targetOffset != -1) {
                editor.getCaretModel().moveToOffset(targetOffset);
            } else {
                editor.getCaretModel().moveToOffset(startOffset + code.length());
            }
            editor.getScrollingModel().scrollToCaret(ScrollType.MAKE_VISIBLE);
        });

        // Telemetry is handed to ThreadUtil outside the write-command lambda.
        ThreadUtil.execute(() -> {
            TelemetryService.getInstance().acceptInlineEdit(editor, request);

            String filePath = EditorUtil.getEditorFilePath(editor);
            // Splitting with limit -1 keeps trailing empty strings, so fragment line indices into
            // the new content stay aligned even when it ends with newlines.
            String[] lines = item.getContent().split("\n", -1);
            for (LineFragment fragment : request.getRender().getDiffChangeModel().getDiffResult()) {
                // Fragments with no lines on the new side are pure deletions and have no inserted
                // text to report.
                if (fragment.getStartLine2() == fragment.getEndLine2()) {
                    continue;
                }
                int lineNumber = fragment.getStartLine2() + item.getEditRange().getStart().getLine();
                String[] newLines = Arrays.copyOfRange(lines, fragment.getStartLine2(), fragment.getEndLine2());
                String content = String.join("\n", newLines);
                TelemetryService.getInstance()
                        .telemetryTextChange(new TextChangeContext(editor.getProject(), filePath, content,
                                lineNumber, true, LanguageUtil.getLanguageByFilePath(filePath), "nes"));
            }

        });

    }

    /**
     * Manage the lifecycle of inline completion
     *
     * @param editor        editor
     * @param disposeAction disposeAction
     */
    @Override
    public void disposeInlineEdits(@NotNull Editor editor, InlayDisposeEventEnum disposeAction, String commandName) {
        // accepted Action will be process in final stage.
        if (!InlayDisposeEventEnum.ACCEPTED.equals(disposeAction)) {
            // Any non-accept disposal reports a failed consumption at once; the accepted path
            // reports success from applyInlineEdit after the write.
            InlineEditActionProcessor.INSTANCE.triggerNextConsumption(false);
        }

        Project project = editor.getProject();
        if (project == null || project.isDisposed()) {
            return;
        }

        boolean validDispose = false;
        // Disposes every valid InsertedCodeInlayRenderer inlay in the whole document, not only
        // those of the current request; validDispose records whether any was visible.
        List<Inlay<?>> inlays = EditorUtil.collectInlays(editor, 0, editor.getDocument().getTextLength());
        for (Inlay<?> inlay : inlays) {
            if (inlay.getRenderer() instanceof InsertedCodeInlayRenderer && inlay.isValid()) {
                ApplicationManager.getApplication().runReadAction(() -> Disposer.dispose(inlay));
                validDispose = true;
            }
        }

        // Inlays are removed even when no session or request exists; only request cleanup and
        // telemetry need them.
        InlineEditSession session = CosyCacheKeys.KEY_INLINE_EDIT_SESSION.get(project);
        if (session == null) {
            return;
        }

        InlineEditRequest request = session.getCurrentRequest();
        if (request == null) {
            return;
        }

        boolean highlightDispose = clearInlineEditRender(project, editor, disposeAction, request);
        // Dismissal telemetry is sent only for non-accept events and only when something was on
        // screen, either an inlay or a showing render.
        if (!InlayDisposeEventEnum.ACCEPTED.getName().equals(disposeAction.getName())
                && (validDispose || highlightDispose)) {
            TelemetryService.getInstance().disposeInlineEdit(editor, request, disposeAction, commandName);
        }
    }

    /**
     * Cancels any pending completion request, then either drops only the render (ACCEPTED) or
     * cancels the whole request; the showing state it returns is sampled before either call.
     */
    private boolean clearInlineEditRender(@NotNull Project project, @NotNull Editor editor,
            @NotNull InlayDisposeEventEnum disposeAction, @NotNull InlineEditRequest request) {
        LanguageWebSocketService service = Cosy.INSTANCE.getLanguageService(project);
        if (service != null) {
            // cancel completion request.
            service.cancelInlayCompletion();
        }

        boolean hasShowingInlineEdit = request.getRender().hasShowingInlineEdit();
        if (InlayDisposeEventEnum.ACCEPTED == disposeAction) {
            // accepted only need to clear the render operation.
            request.onlyDisposeRender();
        } else {
            // Cancel the request.
            request.cancel();
        }

        // Only Escape dismissals record an escape area, which the four-argument inlineEdit checks
        // before starting a request.
        if (InlayDisposeEventEnum.ESC_ACTION.getName().equals(disposeAction.getName())) {
            InlineEditCache.recordEscapeArea(editor, request);
        }

        return hasShowingInlineEdit;
    }

    /**
     * Reports only the current request's render state; inlays left in the editor without a session
     * are not counted.
     */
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

        return request.getRender().hasShowingInlineEdit();
    }

    /**
     * Nothing to release: the instance keeps no state beyond the static logger.
     */
    @Override
    public void dispose() {

    }
}
