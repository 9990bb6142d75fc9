/*
 * Schedules inline edit requests and sends them to the language server. generate rejects calls
 * with no project, an unavailable assistant, or an oversized or blank document. It then picks or
 * replaces the project's cached InlineEditSession and chooses a delay from a feature-flagged
 * strategy. The actual work is handed to the language service's debouncer: the task builds
 * parameters through createInlineEditParams (cursor position, tab settings, nearest error
 * diagnostics), records the request in the session, and waits in sendInlineEditRequest for at most
 * five seconds. The status bar is set to generating before the call, then to done or failed.
 */
package com.tordenix.intellij.qoder.editor.request;

import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.cosy.concurrent.InlineEditActionProcessor;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.LanguageWebSocketService;
import com.tordenix.intellij.qoder.core.lsp.model.model.InlineEditResult;
import com.tordenix.intellij.qoder.core.lsp.model.params.DiagnosticInfo;
import com.tordenix.intellij.qoder.core.lsp.model.params.InlineEditParams;
import com.tordenix.intellij.qoder.editor.cache.InlineEditCache;
import com.tordenix.intellij.qoder.editor.model.InlineEditRequest;
import com.tordenix.intellij.qoder.editor.model.InlineEditSession;
import com.tordenix.intellij.qoder.search.asyn.Debouncer;
import com.tordenix.intellij.qoder.search.enums.InlineTriggerModeEnum;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.service.model.Features;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.qoder.ui.statusbar.CosyStatusBarWidget;
import com.tordenix.intellij.qoder.util.CompletionUtil;
import com.tordenix.intellij.qoder.util.EditorUtil;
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
 * Inline Edit请求构建器
 * 负责构建和发送Inline Edit请求
 */
public class InlineEditRequestBuilder {
    private static final Logger LOGGER = Logger.getInstance(InlineEditRequestBuilder.class);
    /**
     * Upper bound on error diagnostics sent with one request; getDiagnostics keeps the ones
     * nearest the cursor line.
     */
    private static final int MAX_DIAGNOSTICS_COUNT = 50;
    /**
     * Milliseconds to wait on the server future; when it runs out, the wait throws and
     * sendInlineEditRequest returns null.
     */
    private static final long REQUEST_TIMEOUT = 5000L;
    
    /**
     * 构建器入口方法
     * 
     * @return 构建器实例
     */
    public static InlineEditRequestBuilder build() {
        // The builder holds only static constants, so each call returns an independent, stateless
        // instance.
        return new InlineEditRequestBuilder();
    }
    
    /**
     * 生成Inline Edit请求
     *
     * @param editor 编辑器实例
     * @param cursorOffset 光标偏移量
     * @param triggerMode 触发模式
     */
    public void generate(@NotNull Editor editor, int cursorOffset, InlineTriggerModeEnum triggerMode) {
        // Settings are only read here so they can be passed to the delay strategy.
        CosySetting settings = CosyPersistentSetting.getInstance().getState();

        // 获取项目和文件信息
        Project project = editor.getProject();
        if (project == null) {
            return;
        }

        // 检查编程助手是都可用
        if (!Cosy.INSTANCE.checkCosy(project, true)) {
            return;
        }

        // 检查文件是否过大
        if (editor.getDocument().getTextLength() > 5000000 || StringUtils.isBlank(editor.getDocument().getText())) {
            // Reached both for documents longer than 5,000,000 characters and for empty or
            // whitespace-only documents.
            LOGGER.warn("file content is too long, skip inline edit");
            return;
        }

        // The session is resolved now, at trigger time, so a cursor, typing or lookup trigger
        // disposes the previous session at once, not when the delayed task runs.
        InlineEditSession session = getSession(project, triggerMode, editor);

        // Comment state and delay are computed on the calling thread and captured by the task, so
        // they describe the caret at trigger time.
        boolean isComment = EditorUtil.isCaretInComment(editor);
        DelayStrategy delayStrategy = getDelayStrategy();
        // Delay in milliseconds, used both for the pre-completion below and as the debounce delay.
        long delayTime = delayStrategy.calculateDelay(settings, editor, triggerMode.getName(), isComment);

        // 触发预补全，解决inline edit 和 inlay 同时激活问题
        if (InlineTriggerModeEnum.TYPING.getName().equals(triggerMode.getName()) || InlineTriggerModeEnum.LOOKUP.getName().equals(triggerMode.getName())) {
            // Only TYPING and LOOKUP triggers start the pre-completion, with the same delay as the
            // inline edit.
            CompletionUtil.triggerPreCompletion(editor, delayTime);
        }

        // 延迟执行
        try {
            // A null language service or a scheduling error lands in the outer catch, which marks
            // generation as failed.
            Debouncer inlineEditDebouncer = Cosy.INSTANCE.getLanguageService(project).getInlayCompletionDebouncer();
            inlineEditDebouncer.debounce(() -> {
                // Runs after the delay; parameters are built here, so they reflect the document as
                // it is at run time rather than at trigger time.
                try {
                    // 构建请求参数
                    InlineEditParams params = createInlineEditParams(editor, cursorOffset, triggerMode);

                    // 创建Inline Edit请求对象
                    InlineEditRequest request = new InlineEditRequest(params, editor, cursorOffset);
                    request.setComment(isComment);
                    request.setTriggerDelayTime(delayTime);
                    request.setTriggerMode(triggerMode);

                    // Read before addRequest so that telemetry receives the request that preceded
                    // this one, not the new one.
                    InlineEditRequest prevRequest = session.getLastRequest();

                    // 记录到请求管理器
                    session.addRequest(request);

                    // Records line-content cache data for the cursor line taken from the built
                    // parameters.
                    InlineEditCache.recordNesLineContentChangeCache(editor.getDocument(), params.getPosition().getLine());

                    // 设置状态栏状态为生成中
                    CosyStatusBarWidget.setStatusBarGenerating(project, true, false);

                    // 发送请求到语言服务器
                    InlineEditResult result = sendInlineEditRequest(editor, request);

                    // A null result (no project, service down, timeout or exception in the send)
                    // and an unsuccessful result both take the failure branch.
                    if (result != null && result.isSuccess()) {
                        TelemetryService.getInstance().triggerInlineEdit(request.getTriggerMode(), editor, request, prevRequest);
                        // 设置状态栏状态为生成完毕
                        CosyStatusBarWidget.setStatusBarGenerating(project, false, true);
                        LOGGER.info("Inline edit request succeeded: " + request.getRequestId());
                    } else {
                        // When a CURSOR-triggered request fails, a cursor pre-completion is
                        // started instead, on the event dispatch thread.
                        if (InlineTriggerModeEnum.CURSOR.getName().equals(triggerMode.getName())) {
                            EditorUtil.runInEdt(() -> CompletionUtil.triggerCursorPreCompletion(editor));
                        }
                        // 设置状态栏状态为生成失败
                        CosyStatusBarWidget.setStatusBarGenerating(project, false, false);
                        LOGGER.warn("Inline edit request failed or empty result: " + (result != null ? result.getMessage() : "null result"));
                    }
                } catch (Exception e) {
                    // Any exception from building or sending is caught here so the status bar is
                    // not left in the generating state.
                    LOGGER.warn("Failed to generate inline edit request: " + e.getMessage(), e);
                    // 设置状态栏状态为生成失败
                    CosyStatusBarWidget.setStatusBarGenerating(project, false, false);
                }
            }, delayTime, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // Reached when obtaining the debouncer or scheduling the task throws; no request is
            // sent.
            LOGGER.warn("Failed to schedule inline edit request: " + e.getMessage(), e);
            // 设置状态栏状态为生成失败
            CosyStatusBarWidget.setStatusBarGenerating(project, false, false);
        }

    }
    
    /**
     * 发送Inline Edit请求
     *
     * @param editor 编辑器实例
     * @param request 请求对象
     * @return 请求结果
     */
    public InlineEditResult sendInlineEditRequest(@NotNull Editor editor, InlineEditRequest request) {
        // Null means failure to callers: no project, no open session, or any exception including
        // the timeout.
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
            // 触发任务执行
            InlineEditActionProcessor.INSTANCE.triggerNextConsumption(true);

            // 发送请求
            LOGGER.debug("Sending inline edit request: " + request.getRequestId());
            // Blocks the current thread until the server answers or REQUEST_TIMEOUT elapses.
            CompletableFuture<InlineEditResult> future = service.getServer().getTextDocumentService()
                .inlineEdit(request.getParams());
            
            // 设置超时
            return future.get(REQUEST_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            LOGGER.warn("Failed to send inline edit request: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * A new session is created when none is cached or the trigger is CURSOR, TYPING or LOOKUP. Any
     * other mode reuses the cached session, so its requests are added to the same session.
     */
    private InlineEditSession getSession(Project project, InlineTriggerModeEnum triggerMode, Editor editor) {
        // get last session
        InlineEditSession session;

        // Locking on the key object makes the read-and-replace atomic, so two concurrent triggers
        // cannot both dispose and recreate the session.
        synchronized (CosyCacheKeys.KEY_INLINE_EDIT_SESSION) {
            session = (InlineEditSession) CosyCacheKeys.KEY_INLINE_EDIT_SESSION.get(project);
            // if session is null or trigger mode is cursor, typing or lookup, build a new session
            if (session == null || InlineTriggerModeEnum.CURSOR.getName().equals(triggerMode.getName()) || InlineTriggerModeEnum.TYPING.getName().equals(triggerMode.getName()) || InlineTriggerModeEnum.LOOKUP.getName().equals(triggerMode.getName())) {
                session = buildNewSession(editor);
            }
        }
        return session;
    }

    /**
     * Called only under getSession's lock. The old session is disposed before the new one is
     * stored, and the new one is also disposed when the editor is.
     */
    private InlineEditSession buildNewSession(Editor editor) {
        Project project = editor.getProject();
        InlineEditSession session = (InlineEditSession) CosyCacheKeys.KEY_INLINE_EDIT_SESSION.get(project);

        // dispose last session
        if (session != null) {
            Disposer.dispose(session);
        }
        // create a new session and bind to current editor
        session = new InlineEditSession();
        com.intellij.openapi.editor.ex.util.EditorUtil.disposeWithEditor(editor, session);
        CosyCacheKeys.KEY_INLINE_EDIT_SESSION.set(project, session);
        return session;
    }

    /**
     * 创建Inline Edit请求参数
     *
     * @param editor 编辑器实例
     * @param cursorOffset 光标偏移量
     * @param triggerMode 触发模式
     * @return 请求参数，项目为空时返回null
     */
    public InlineEditParams createInlineEditParams(@NotNull Editor editor, int cursorOffset, InlineTriggerModeEnum triggerMode) {

        // Returns null with no project; every other field is filled from the editor's document.
        Project project = editor.getProject();
        if (project == null) {
            return null;
        }
        String fileContent = editor.getDocument().getText();
        // Line and column are zero-based. For example, offset 25 on a line starting at offset 20
        // gives column 5.
        int line = editor.getDocument().getLineNumber(cursorOffset);
        int column = cursorOffset - editor.getDocument().getLineStartOffset(line);

        InlineEditParams params = new InlineEditParams();
        // Each parameter set gets a fresh random UUID as its request id.
        params.setRequestId(UUID.randomUUID().toString());
        params.setFileContent(fileContent);
        params.setPosition(new Position(line, column));
        params.setVersion("2");
        String filePath = EditorUtil.getEditorFilePath(editor);
        params.setTextDocument(new TextDocumentIdentifier(filePath));
        params.setTrigger(triggerMode.getName());

        // 设置编辑器相关信息
        ApplicationManager.getApplication().runReadAction((Runnable) () -> {
            // Tab size and tab character are read inside a read action; the tab character is "\t"
            // when tabs are used and a single space otherwise.
            params.setTabWidth(editor.getSettings().getTabSize(project));
            params.setTabChar(editor.getSettings().isUseTabCharacter(project) ? "\t" : " ");
        });

        // 设置诊断信息
        params.setDiagnostics(getDiagnostics(editor, cursorOffset));

        return params;
    }

    /**
     * 获取诊断信息
     * @param editor 编辑器实例
     * @param cursorOffset 光标偏移量
     * @return 诊断信息列表
     */
    public List<DiagnosticInfo> getDiagnostics(@NotNull Editor editor, int cursorOffset) {

        // 获取项目和文件信息
        Project project = editor.getProject();
        // An empty list is returned when there is no project or the document has no backing file.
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
            // Only ERROR-severity highlights are kept below; warnings and weaker severities are
            // dropped.
            List<HighlightInfo> highlightInfos = EditorUtil.getDiagnostics(editor);
            LOGGER.debug("Get error highlight count: " + highlightInfos.size());

            for (HighlightInfo highlight : highlightInfos) {
                // 只获取错误级别的诊断信息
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

                    // The content is the text of the line containing the highlight's start offset.
                    String lineContent = EditorUtil.getLineTextByOffset(editor.getDocument(), startOffset);
                    diagnostic.setContent(lineContent);

                    diagnostics.add(diagnostic);
                }
            }

            // 按与当前行的距离排序
            diagnostics.sort(Comparator.comparingInt(d ->
                    Math.abs(currentLine - d.getRange().getStart().getLine())));

            // 如果超过最大数量，只保留最接近的
            if (diagnostics.size() > MAX_DIAGNOSTICS_COUNT) {
                diagnostics = diagnostics.subList(0, MAX_DIAGNOSTICS_COUNT);
            }

            LOGGER.info("Get diagnostics count:" + diagnostics.size() + " cost: " + (System.currentTimeMillis() - startTime) + "ms");
        } catch (Exception e) {
            // On an exception, whatever was collected so far is returned, possibly unsorted and
            // untrimmed.
            LOGGER.warn("Failed to get diagnostics: " + e.getMessage(), e);
        }

        return diagnostics;
    }

    private DelayStrategy getDelayStrategy() {
        // "TypeSpeed" selects TypeSpeedDelayStrategy; blank, "default" or any other value falls
        // back to the rule-based strategy.
        String delayStrategy = Features.COMPLETION_AUTO_DELAY_STRATEGY.stringValue();
        if (StringUtils.isBlank(delayStrategy) || "default".equals(delayStrategy)) {
            return new RuleBaseDelayStrategy();
        }

        if ("TypeSpeed".equals(delayStrategy)) {
            return new TypeSpeedDelayStrategy();
        }
        return new RuleBaseDelayStrategy();
    }

}
