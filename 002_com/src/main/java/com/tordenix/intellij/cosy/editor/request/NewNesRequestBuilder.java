/*
 * Builds and schedules next-edit prediction requests for an editor caret position. generate picks
 * or replaces the project's shared InlineEditSession, derives a debounce delay from the configured
 * delay strategy, and then, inside the debounced task, builds the parameters with
 * createInlineEditParams. The debounced task records the request, sends it with
 * sendInlineEditRequest over the language socket service, reports telemetry and updates the status
 * bar. The session lives in project user data under KEY_INLINE_EDIT_SESSION, and the lookup and
 * replacement of that session are synchronized on that key object.
 */
package com.tordenix.intellij.cosy.editor.request;

import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.cosy.concurrent.InlineEditActionProcessor;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.LanguageWebSocketService;
import com.tordenix.intellij.cosy.core.lsp.model.params.CompletionEditPredictParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.DiagnosticInfo;
import com.tordenix.intellij.cosy.core.lsp.model.params.LintError;
import com.tordenix.intellij.cosy.editor.DiffHistoryManager;
import com.tordenix.intellij.qoder.editor.cache.InlineEditCache;
import com.tordenix.intellij.qoder.editor.model.InlineEditRequest;
import com.tordenix.intellij.qoder.editor.model.InlineEditSession;
import com.tordenix.intellij.qoder.search.asyn.Debouncer;
import com.tordenix.intellij.qoder.search.enums.InlineTriggerModeEnum;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.service.model.Features;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.qoder.ui.statusbar.CosyStatusBarWidget;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.PsiUtils;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.psi.PsiElement;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.jetbrains.annotations.NotNull;
import com.tordenix.intellij.qoder.editor.request.InlineEditRequestBuilder;
import com.tordenix.intellij.qoder.editor.request.RuleBaseDelayStrategy;
import com.tordenix.intellij.qoder.editor.request.TypeSpeedDelayStrategy;
import com.tordenix.intellij.qoder.editor.request.DelayStrategy;

public class NewNesRequestBuilder {

    private static final Logger LOGGER = Logger.getInstance(NewNesRequestBuilder.class);

    /**
     * Holds no state, so a fresh instance per call behaves the same as a shared one.
     */
    public static NewNesRequestBuilder build() {
        return new NewNesRequestBuilder();
    }

    /**
     * 生成 inline complete 请求
     *
     * @param editor
     * @param cursorOffset
     */
    public void generate(@NotNull Editor editor, int cursorOffset, InlineTriggerModeEnum triggerMode) {
        // Settings are read up front because the delay strategy needs them before the task is
        // scheduled.
        CosySetting settings = CosyPersistentSetting.getInstance().getState();
        Project project = editor.getProject();
        if (project == null) {
            return;
        }

        if (!Cosy.INSTANCE.checkCosy(project, true)) {
            return;
        }

        // The session is resolved now, on the calling thread, and captured by the debounced task
        // below, so the request is recorded in the session that existed at trigger time.
        InlineEditSession session = getSession(project, triggerMode, editor);

        // 判断当前编辑的位置是否在注释或者字符串内部
        PsiElement element = PsiUtils.getCaratElement(editor);
        boolean isComment = EditorUtil.isCaretInComment(editor, element);
        // Only the comment flag is stored on the request, while the delay calculation treats
        // string literals the same as comments.
        boolean isCommentOrLiteral = isComment || PsiUtils.isLiteralElement(editor, element);
        DelayStrategy delayStrategy = getDelayStrategy();
        long delayTime = delayStrategy.calculateDelay(settings, editor, triggerMode.getName(), isCommentOrLiteral);

        try {
            // Any exception while getting the debouncer or scheduling the task is caught by the
            // outer handler, which clears the status bar generating state.
            Debouncer inlineEditDebouncer = Cosy.INSTANCE.getLanguageService(project).getInlayCompletionDebouncer();
            // Parameters are built inside the task, after delayTime milliseconds, so the document
            // text, caret line and diff history describe the editor as it is when the task runs
            // rather than at the keystroke.
            inlineEditDebouncer.debounce(() -> {
                try {
                    // 参数构造
                    CompletionEditPredictParams params = createInlineEditParams(editor,
                            cursorOffset,
                            triggerMode);
                    // The request keeps the editor and the original cursorOffset alongside the
                    // parameters.
                    InlineEditRequest request = new InlineEditRequest(params, editor, cursorOffset);
                    request.setComment(isComment);
                    request.setTriggerMode(triggerMode);
                    request.setTriggerTime(System.currentTimeMillis());

                    // 获取上一次的请求
                    InlineEditRequest prevRequest = session.getLastRequest();

                    // 记录请求
                    session.addRequest(request);

                    // 记录当前补全的行号
                    InlineEditCache.recordNesLineContentChangeCache(editor.getDocument(), params.getPosition().getLine());

                    CosyStatusBarWidget.setStatusBarGenerating(project, true, false);

                    // 发送请求
                    sendInlineEditRequest(editor, request);

                    // Telemetry receives both the new request and the one that preceded it in this
                    // session; the preceding one can be null for a fresh session.
                    TelemetryService.getInstance().triggerInlineEdit(request.getTriggerMode(),
                            editor,
                            request,
                            prevRequest);

                    CosyStatusBarWidget.setStatusBarGenerating(project, false, true);
                    LOGGER.info("Inline edit request succeeded: " + request.getRequestId());
                } catch (Exception e1) {
                    LOGGER.warn("Failed to generate inline edit request: " + e1.getMessage(), e1);
                    CosyStatusBarWidget.setStatusBarGenerating(project, false, false);
                }
            }, delayTime, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            LOGGER.warn("Failed to schedule inline edit request: " + e.getMessage(), e);
            CosyStatusBarWidget.setStatusBarGenerating(project, false, false);
        }
    }

    /**
     * Sends only when the language service exists and its socket session is open, and otherwise
     * logs and drops the request. Send failures are logged here and not rethrown, so generate
     * still goes on to telemetry and the success state.
     */
    public void sendInlineEditRequest(@NotNull Editor editor, InlineEditRequest request) {
        Project project = editor.getProject();
        if (project == null) {
            return;
        }

        // 发送请求
        LanguageWebSocketService service = Cosy.INSTANCE.getLanguageService(project);
        if (service != null && service.isSessionOpen()) {
            try {
                // 每次发送消息前，触发消费线程，消费一次
                InlineEditActionProcessor.INSTANCE.triggerNextConsumption(true);
                LOGGER.debug("Sending inline edit request: " + request.getRequestId());
                // 发送请求
                service.getServer().getTextDocumentService().editPredict(request.getPredictParams());
            } catch (Exception e) {
                LOGGER.warn("Failed to send inline edit request: " + e.getMessage(), e);
            }
        } else {
            LOGGER.warn("Language service not available");
        }
    }

    /**
     * A new session is created when none exists or when the trigger mode name equals CURSOR,
     * TYPING or LOOKUP, and any other mode reuses the stored session. For example, a TYPING
     * trigger disposes the old session and starts a new one. The lock stops two concurrent calls
     * from each creating and storing a session.
     */
    private InlineEditSession getSession(Project project, InlineTriggerModeEnum triggerMode, Editor editor) {
        InlineEditSession session;
        synchronized (CosyCacheKeys.KEY_INLINE_EDIT_SESSION) {
            session = CosyCacheKeys.KEY_INLINE_EDIT_SESSION.get(project);
            if (session == null ||
                    InlineTriggerModeEnum.CURSOR.getName().equals(triggerMode.getName()) ||
                    InlineTriggerModeEnum.TYPING.getName().equals(triggerMode.getName()) ||
                    InlineTriggerModeEnum.LOOKUP.getName().equals(triggerMode.getName())) {
                session = buildNewSession(editor);
            }
        }
        return session;
    }

    /**
     * Must run under the lock in getSession. It disposes the previous session, ties the new one to
     * the editor's lifetime so it is disposed with the editor, and stores it on the project.
     */
    private InlineEditSession buildNewSession(Editor editor) {
        Project project = editor.getProject();
        InlineEditSession session = CosyCacheKeys.KEY_INLINE_EDIT_SESSION.get(project);
        if (session != null) {
            Disposer.dispose(session);
        }
        session = new InlineEditSession();
        com.intellij.openapi.editor.ex.util.EditorUtil.disposeWithEditor(editor, session);
        CosyCacheKeys.KEY_INLINE_EDIT_SESSION.set(project, session);
        return session;
    }

    public CompletionEditPredictParams createInlineEditParams(@NotNull Editor editor,
                                                              int cursorOffset,
                                                              InlineTriggerModeEnum triggerMode) {
        Project project = editor.getProject();
        if (project == null) {
            return null;
        }

        String fileContent = editor.getDocument().getText();
        int line = editor.getDocument().getLineNumber(cursorOffset);
        int column = cursorOffset - editor.getDocument().getLineStartOffset(line);

        // 获取变更记录
        DiffHistoryManager diffHistoryManager = DiffHistoryManager.getInstance();

        CompletionEditPredictParams params = new CompletionEditPredictParams();
        params.setRequestId(UUID.randomUUID().toString());
        params.setPosition(new Position(line, column));
        params.setTextDocument(new TextDocumentIdentifier(EditorUtil.getEditorFilePath(editor)));
        params.setDiagnostics(getDiagnostics(editor, cursorOffset));
        params.setDiffHistory(diffHistoryManager.getDiffHistory(project));
        params.setFullDiffHistory(diffHistoryManager.getFullDiffHistory(project));
        params.setFileContent(fileContent);
        params.setTrigger(triggerMode.getName());
        return params;
    }

    /**
     * "TypeSpeed" selects TypeSpeedDelayStrategy. Blank, "default" or any other value falls back
     * to RuleBaseDelayStrategy, and a new instance is built on every call.
     */
    private DelayStrategy getDelayStrategy() {
        // 获取延迟策略
        String delayStrategy = Features.COMPLETION_AUTO_DELAY_STRATEGY.stringValue();
        if (!StringUtils.isBlank(delayStrategy) && !"default".equals(delayStrategy)) {
            if ("TypeSpeed".equals(delayStrategy)) {
                return new TypeSpeedDelayStrategy();
            }
            return new RuleBaseDelayStrategy();
        }

        return new RuleBaseDelayStrategy();
    }

    private List<LintError> getDiagnostics(@NotNull Editor editor, int cursorOffset) {
        List<DiagnosticInfo> diagnosticInfos = InlineEditRequestBuilder.getDiagnostics(editor, cursorOffset);
        return diagnosticInfos.stream().map(e -> LintError.builder()
                .lineIndex(e.getRange().getStart().getLine() + 1)
                .lineContent(e.getContent())
                .linterContent(e.getMessage())
                .build()).collect(Collectors.toList());
    }
}
