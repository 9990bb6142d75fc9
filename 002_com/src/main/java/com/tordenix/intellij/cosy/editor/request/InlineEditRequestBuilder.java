/*
 * Schedules inline-edit requests and sends them to the language server. generate checks the
 * project, the Cosy state and the document size, then picks a session and computes a trigger
 * delay. It then hands the work to a debouncer. The debounced task builds parameters (full text,
 * cursor position, tab settings, nearby error diagnostics) and records the request in the session.
 * It sends the request and waits up to REQUEST_TIMEOUT, then updates telemetry and the status bar
 * by outcome. Sessions are kept per project under CosyCacheKeys.KEY_INLINE_EDIT_SESSION and
 * disposed together with the editor that created them.
 */
package com.tordenix.intellij.cosy.editor.request;

import com.tordenix.intellij.cosy.common.CosyCacheKeys;
import com.tordenix.intellij.cosy.common.CosySetting;
import com.tordenix.intellij.cosy.concurrent.InlineEditActionProcessor;
import com.tordenix.intellij.cosy.core.Cosy;
import com.tordenix.intellij.cosy.core.lsp.LanguageWebSocketService;
import com.tordenix.intellij.cosy.core.lsp.model.model.InlineEditResult;
import com.tordenix.intellij.cosy.core.lsp.model.params.DiagnosticInfo;
import com.tordenix.intellij.cosy.core.lsp.model.params.InlineEditParams;
import com.tordenix.intellij.cosy.editor.cache.InlineEditCache;
import com.tordenix.intellij.cosy.editor.model.InlineEditRequest;
import com.tordenix.intellij.cosy.editor.model.InlineEditSession;
import com.tordenix.intellij.cosy.search.asyn.Debouncer;
import com.tordenix.intellij.cosy.search.enums.InlineTriggerModeEnum;
import com.tordenix.intellij.cosy.service.TelemetryService;
import com.tordenix.intellij.cosy.service.model.Features;
import com.tordenix.intellij.cosy.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.cosy.ui.statusbar.CosyStatusBarWidget;
import com.tordenix.intellij.cosy.util.CompletionUtil;
import com.tordenix.intellij.cosy.util.EditorUtil;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.jetbrains.annotations.NotNull;

/**
 * Builder for inline edit requests.
 * Handles construction of LSP inlineEdit requests with all required parameters,
 * diagnostics information, and context data.
 */
public class InlineEditRequestBuilder {

    private static final Logger LOGGER = Logger.getInstance(InlineEditRequestBuilder.class);
    
    // Maximum number of diagnostics to include in request
    private static final int MAX_DIAGNOSTICS_COUNT = 50;
    
    // Request timeout in milliseconds
    private static final long REQUEST_TIMEOUT = 5000L;
    
    /**
     * The builder holds no instance state, so each call returns an independent, interchangeable
     * object.
     */
    public static InlineEditRequestBuilder build() {
        return new InlineEditRequestBuilder();
    }

    /**
     * Generates an inline edit request for the given editor and trigger mode.
     *
     * @param editor the editor instance
     * @param cursorOffset the cursor position offset
     * @param triggerMode the trigger mode that initiated this request
     */

    public void generate(@NotNull Editor editor, int cursorOffset, InlineTriggerModeEnum triggerMode) {
        // The settings are only used to compute the delay below.
        CosySetting settings = CosyPersistentSetting.getInstance().getState();
        Project project = editor.getProject();
        if (project == null) {
            return;
        }

        if (!Cosy.INSTANCE.checkCosy(project, true)) {
            return;
        }

        // Skip empty files or files that are too large
        if (editor.getDocument().getTextLength() > 5000000 ||
                StringUtils.isBlank(editor.getDocument().getText())) {
            // Documents over 5,000,000 characters and blank documents both return here, and both
            // log this same warning.
            LOGGER.warn("file content is too long, skip inline edit");
            return;
        }

        // The session is chosen now, outside the delayed task, and the task below captures that
        // object.
        InlineEditSession session = getSession(project, triggerMode, editor);
        boolean isComment = EditorUtil.isCaretInComment(editor);
        DelayStrategy delayStrategy = getDelayStrategy();
        // One delay value serves three uses: it sets the pre-completion delay, it is the debounce
        // interval, and it is stored on the request as its trigger delay.
        long delayTime = delayStrategy.calculateDelay(settings, editor, triggerMode.getName(), isComment);
        // Trigger modes are compared by their name strings; only typing and lookup triggers start
        // pre-completion here.
        if (InlineTriggerModeEnum.TYPING.getName().equals(triggerMode.getName()) || InlineTriggerModeEnum.LOOKUP.getName().equals(triggerMode.getName())) {
            CompletionUtil.triggerPreCompletion(editor, delayTime);
        }
        try {
            Debouncer inlineEditDebouncer = Cosy.INSTANCE.getLanguageService(project).getInlayCompletionDebouncer();
            // Everything inside this lambda runs after delayTime milliseconds on the debouncer's
            // schedule, not on the calling thread.
            inlineEditDebouncer.debounce(() -> {
                try {
                    InlineEditParams params = createInlineEditParams(editor, cursorOffset, triggerMode);
                    InlineEditRequest request = new InlineEditRequest(params, editor, cursorOffset);
                    request.setComment(isComment);
                    request.setTriggerDelayTime(delayTime);
                    request.setTriggerMode(triggerMode);

                    // The previous request is read before the new one is added so telemetry can
                    // pair the two.
                    InlineEditRequest prevRequest = session.getLastRequest();
                    session.addRequest(request);

                    // Uses the line of the position just built into params, which is the cursor's
                    // line.
                    InlineEditCache.recordNesLineContentChangeCache(editor.getDocument(), params.getPosition().getLine());

                    // Begin to generate
                    CosyStatusBarWidget.setStatusBarGenerating(project, true, false);
                    // Blocks this task's thread for up to REQUEST_TIMEOUT; null means no project,
                    // no open session, a send error or a timeout.
                    InlineEditResult result = sendInlineEditRequest(editor, request);
                    if (result != null && result.isSuccess()) {
                        TelemetryService.getInstance().triggerInlineEdit(
                            request.getTriggerMode(), editor, request, prevRequest
                        );
                        CosyStatusBarWidget.setStatusBarGenerating(project, false, true);
                        LOGGER.info("Inline edit request succeeded: " + request.getRequestId());
                    } else {
                        // 光标触发没有结果时，改为触发一次光标预补全
                        if (InlineTriggerModeEnum.CURSOR.getName().equals(triggerMode.getName())) {
                            // The fallback runs through runInEdt, so the completion call happens
                            // on the event dispatch thread rather than on this task's thread.
                            EditorUtil.runInEdt(() -> CompletionUtil.triggerCursorPreCompletion(editor));
                        }
                        CosyStatusBarWidget.setStatusBarGenerating(project, false, false);
                        LOGGER.warn("Inline edit request failed or empty result: " + 
                                    (result != null ? result.getMessage() : "null result"));
                    }

                } catch (Exception e) {
                    // The status bar was set to generating before the send, so resetting it here
                    // keeps it from staying in that state after an exception.
                    LOGGER.warn("Failed to generate inline edit request: " + e.getMessage(), e);
                    CosyStatusBarWidget.setStatusBarGenerating(project, false, false);
                }
            }, delayTime, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // Covers failures while scheduling, such as getLanguageService returning null, a case
            // sendInlineEditRequest also checks.
            LOGGER.warn("Failed to schedule inline edit request: " + e.getMessage(), e);
            CosyStatusBarWidget.setStatusBarGenerating(project, false, false);
        }
    }

    /**
     * Sends an inline edit request to the language server.
     *
     * @param editor the editor instance
     * @param request the request to send
     * @return the result from language server
     */
    public InlineEditResult sendInlineEditRequest(@NotNull Editor editor, InlineEditRequest request) {
        // Returns null rather than throwing on every failure path, including timeout, so callers
        // only need a null and isSuccess check.
        Project project = editor.getProject();
        if (project == null) {
            return null;
        }

        LanguageWebSocketService service = Cosy.INSTANCE.getLanguageService(project);
        if (service == null || !service.isSessionOpen()) {
            LOGGER.warn("Language service not available");
            return null;
        }

        try {
            // Enable consumption for the request
            InlineEditActionProcessor.INSTANCE.triggerNextConsumption(true);
            
            LOGGER.debug("Sending inline edit request: " + request.getRequestId());
            
            // The params sent are the ones built when the request was created; the document is not
            // read again here.
            CompletableFuture<InlineEditResult> future = service.getServer()
                    .getTextDocumentService()
                    .inlineEdit(request.getParams());

            // Wait for result with timeout
            return future.get(REQUEST_TIMEOUT, TimeUnit.MILLISECONDS);

        } catch (Exception e) {
            LOGGER.warn("Failed to send inline edit request: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * The lock on the cache key makes the read and the possible replacement one step, so
     * concurrent generate calls cannot both build and store a session.
     */
    private InlineEditSession getSession(Project project, InlineTriggerModeEnum triggerMode, Editor editor) {
        InlineEditSession session;
        synchronized (CosyCacheKeys.KEY_INLINE_EDIT_SESSION) {
            session = CosyCacheKeys.KEY_INLINE_EDIT_SESSION.get(project);
            if (session == null
                    || InlineTriggerModeEnum.CURSOR.getName().equals(triggerMode.getName())
                    || InlineTriggerModeEnum.TYPING.getName().equals(triggerMode.getName())
                    || InlineTriggerModeEnum.LOOKUP.getName().equals(triggerMode.getName())) {
                // 光标、输入、Lookup 触发时总是新建 Session，其他触发方式复用 Project 上已有的 Session
                session = buildNewSession(editor);
            }
        }
        return session;
    }

    /**
     * Called only while getSession holds the lock; the project's previous session is disposed
     * before the new one is stored, so at most one session per project stays live in the cache.
     */
    private InlineEditSession buildNewSession(Editor editor) {
        Project project = editor.getProject();
        InlineEditSession session = CosyCacheKeys.KEY_INLINE_EDIT_SESSION.get(project);
        if (session != null) {
            Disposer.dispose(session);
        }
        session = new InlineEditSession();
        // 生命周期绑定到编辑器
        com.intellij.openapi.editor.ex.util.EditorUtil.disposeWithEditor(editor, session);
        CosyCacheKeys.KEY_INLINE_EDIT_SESSION.set(project, session);
        return session;
    }

    /**
     * Creates inline edit parameters for the given editor and trigger mode.
     *
     * @param editor   the editor instance
     * @param cursorOffset  the cursor position
     * @param triggerMode the trigger mode
     * @return the constructed parameters
     */
    public InlineEditParams createInlineEditParams(@NotNull Editor editor, int cursorOffset, InlineTriggerModeEnum triggerMode) {
        Project project = editor.getProject();
        if (project == null) {
            return null;
        }

        String fileContent = editor.getDocument().getText();
        int line = editor.getDocument().getLineNumber(cursorOffset);
        // The column is a character count from the line start, so a tab counts as one: offset 105
        // on a line starting at 100 gives column 5.
        int column = cursorOffset - editor.getDocument().getLineStartOffset(line);

        // 构建请求参数
        InlineEditParams params = new InlineEditParams();
        // Each call gets a new random UUID, so every built request has its own id.
        params.setRequestId(UUID.randomUUID().toString());
        params.setFileContent(fileContent);
        params.setPosition(new Position(line, column));
        params.setVersion("2");

        String filePath = EditorUtil.getEditorFilePath(editor);
        params.setTextDocument(new TextDocumentIdentifier(filePath));
        params.setTrigger(triggerMode.getName());
        // Tab size and tab character are read inside a read action; the tab character is either a
        // tab or a single space.
        ApplicationManager.getApplication().runReadAction(() -> {
            params.setTabWidth(editor.getSettings().getTabSize(project));
            params.setTabChar(editor.getSettings().isUseTabCharacter(project) ? "\t" : " ");
        });
        // Diagnostics are ordered by distance from the cursor's line.
        params.setDiagnostics(getDiagnostics(editor, cursorOffset));

        return params;
    }

    /**
     * 获取当前文档中的诊断信息（Error）
     *
     * @param editor the editor instance
     * @param cursorOffset the cursor offset
     * @return list of diagnostic information
     */
    public static List<DiagnosticInfo> getDiagnostics(@NotNull Editor editor, int cursorOffset) {
        // Keeps only highlights with ERROR severity and gives each one a whole-line range. The
        // line numbers come from the highlight's offsets, and the second position field is filled
        // with getLineStartOffset and getLineEndOffset values. The content is the text of the line
        // where the highlight starts.
        Project project = editor.getProject();
        if (project == null) {
            return Collections.emptyList();
        }

        VirtualFile file = FileDocumentManager.getInstance().getFile(editor.getDocument());
        if (file == null) {
            return Collections.emptyList();
        }

        long startTime = System.currentTimeMillis();
        int currentLine = editor.getDocument().getLineNumber(cursorOffset);
        List<DiagnosticInfo> diagnostics = new ArrayList<>();
        try {
            List<HighlightInfo> highlightInfos = EditorUtil.getDiagnostics(editor);
            LOGGER.debug("Get error highlight count: " + highlightInfos.size());
            for (HighlightInfo highlight : highlightInfos) {
                // Warnings, weak warnings and other severities are dropped.
                if (highlight.getSeverity().equals(HighlightSeverity.ERROR)) {
                    int startOffset = highlight.getStartOffset();
                    int endOffset = highlight.getEndOffset();
                    int startLine = editor.getDocument().getLineNumber(startOffset);
                    int endLine = editor.getDocument().getLineNumber(endOffset);

                    DiagnosticInfo diagnostic = new DiagnosticInfo();
                    diagnostic.setSeverity("ERROR");
                    diagnostic.setMessage(highlight.getDescription());
                    diagnostic.setFilePath(file.getPath());

                    Range range = new Range();
                    range.setStart(new Position(startLine, editor.getDocument().getLineStartOffset(startLine)));
                    range.setEnd(new Position(endLine, editor.getDocument().getLineEndOffset(endLine)));
                    diagnostic.setRange(range);

                    String lineContent = EditorUtil.getLineTextByOffset(editor.getDocument(), startOffset);
                    diagnostic.setContent(lineContent);

                    diagnostics.add(diagnostic);
                }
            }

            // 优先获取距离当前行最近的 Diagnostics，减少返回内容体积
            diagnostics.sort(Comparator.comparingInt(d -> Math.abs(currentLine - d.getRange().getStart().getLine())));
            if (diagnostics.size() > MAX_DIAGNOSTICS_COUNT) {
                // Only the 50 nearest diagnostics are kept; the sublist is a view of the sorted
                // list.
                diagnostics = diagnostics.subList(0, MAX_DIAGNOSTICS_COUNT);
            }
            LOGGER.info("Get diagnostics count:" + diagnostics.size() + " cost: " + (System.currentTimeMillis() - startTime) + "ms");
        } catch (Exception e) {
            // On an exception the method still returns what was collected, which may be partial
            // and unsorted.
            LOGGER.warn("Failed to get diagnostics: " + e.getMessage(), e);
        }

        return diagnostics;
    }

    /**
     * Only the exact value TypeSpeed selects TypeSpeedDelayStrategy; blank, default and any other
     * value fall back to the rule-based strategy.
     */
    private DelayStrategy getDelayStrategy() {
        String delayStrategy = Features.COMPLETION_AUTO_DELAY_STRATEGY.stringValue();
        if (StringUtils.isBlank(delayStrategy)) {
            return new RuleBaseDelayStrategy();
        }
        if ("default".equals(delayStrategy)) {
            return new RuleBaseDelayStrategy();
        }
        if ("TypeSpeed".equals(delayStrategy)) {
            return new TypeSpeedDelayStrategy();
        }
        return new RuleBaseDelayStrategy();
    }
}
