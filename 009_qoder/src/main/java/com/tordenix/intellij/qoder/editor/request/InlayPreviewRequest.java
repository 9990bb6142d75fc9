package com.tordenix.intellij.qoder.editor.request;

import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.completion.CosyCompletionService;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.LanguageWebSocketService;
import com.tordenix.intellij.qoder.core.lsp.model.params.ChangeUserSettingParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.CompletionParams;
import com.tordenix.intellij.qoder.editor.CosyInlayManager;
import com.tordenix.intellij.qoder.editor.InlayCompletionCollector;
import com.tordenix.intellij.qoder.editor.cache.CompletionCacheManager;
import com.tordenix.intellij.qoder.editor.cache.CompletionRequestManager;
import com.tordenix.intellij.qoder.editor.model.CompletionTriggerConfig;
import com.tordenix.intellij.qoder.editor.model.CosyEditorInlayItem;
import com.tordenix.intellij.qoder.editor.model.CosyEditorInlayList;
import com.tordenix.intellij.qoder.editor.model.InlayCompletionRequest;
import com.tordenix.intellij.qoder.editor.model.InlayDisposeEventEnum;
import com.tordenix.intellij.qoder.search.enums.CompletionTriggerModeEnum;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.service.model.Features;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.qoder.ui.statusbar.CosyStatusBarWidget;
import com.tordenix.intellij.qoder.util.CompletionUtil;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.jetbrains.annotations.NotNull;

/**
 * 行内补全请求构建器：构建补全请求，延迟后发给语言服务，收到的补全项在编辑器里显示
 */
public class InlayPreviewRequest {
    private static final Logger LOGGER = Logger.getInstance(InlayPreviewRequest.class);

    public static InlayPreviewRequest build() {
        return new InlayPreviewRequest();
    }

    /**
     * Asks for a completion at the caret: from the completion cache at once when it holds one,
     * else from the language server after the trigger's delay.
     */
    public void generate(@NotNull CompletionTriggerConfig config, @NotNull Editor editor, CompletionTriggerModeEnum triggerMode) {
        Project project = editor.getProject();
        if (project == null || !Cosy.INSTANCE.checkCosy(project, true)) {
            return;
        }
        CosySetting settings = CosyPersistentSetting.getInstance().getState();
        if (!isEnabled(settings, triggerMode)) {
            return;
        }
        CompletionItem cached = CompletionCacheManager.getInstance().getCacheResult(editor);
        if (cached != null) {
            InlayCompletionRequest request = newRequest(config, editor, triggerMode, false);
            if (request != null) {
                request.getCollector().onCollect(cached);
                request.getCollector().onComplete();
            }
            return;
        }
        LanguageWebSocketService service = Cosy.INSTANCE.getLanguageService(project);
        if (service == null) {
            return;
        }
        long delay = getDelayStrategy().calculateDelay(settings, editor, triggerMode.getName(),
                EditorUtil.isCaretInComment(editor));
        service.getInlayCompletionDebouncer().debounce(() -> ApplicationManager.getApplication().invokeLater(() -> {
            InlayCompletionRequest request = newRequest(config, editor, triggerMode, false);
            if (request != null) {
                send(project, request);
            }
        }), delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Asks the server for one more suggestion at the position of the latest request; it joins the
     * editor's list of suggestions.
     */
    public void toggle(@NotNull Editor editor, @NotNull InlayCompletionRequest latestRequest) {
        Project project = editor.getProject();
        if (project == null) {
            return;
        }
        InlayCompletionRequest request = newRequest(latestRequest.getConfig(), editor, CompletionTriggerModeEnum.TOGGLE, true);
        if (request != null) {
            send(project, request);
        }
    }

    /**
     * The request for a completion at offset in document (the editor's own or a copy of it); null
     * when the editor shows no file.
     */
    public InlayCompletionRequest buildSyncCompletionRequest(CompletionTriggerConfig config, @NotNull Editor editor,
                                                             @NotNull Document document, int offset,
                                                             CompletionTriggerModeEnum triggerMode) {
        String filePath = EditorUtil.getEditorFilePath(editor);
        if (editor.getProject() == null || filePath == null) {
            return null;
        }
        int line = document.getLineNumber(offset);
        CompletionParams params = new CompletionParams();
        params.setRequestId(UUID.randomUUID().toString());
        params.setTextDocument(new TextDocumentIdentifier(filePath));
        params.setPosition(new Position(line, offset - document.getLineStartOffset(line)));
        params.setFileContent(document.getText());
        return new InlayCompletionRequest(params, editor, offset, config, triggerMode);
    }

    private DelayStrategy getDelayStrategy() {
        if ("TypeSpeed".equals(Features.COMPLETION_AUTO_DELAY_STRATEGY.stringValue())) {
            return new TypeSpeedDelayStrategy();
        }
        return new RuleBaseDelayStrategy();
    }

    private boolean isEnabled(CosySetting settings, CompletionTriggerModeEnum triggerMode) {
        if (settings == null) {
            return true;
        }
        ChangeUserSettingParams.CloudSetting cloud = settings.getParameter().getCloud();
        if (Boolean.FALSE.equals(cloud.getEnable())) {
            return false;
        }
        return CompletionTriggerModeEnum.AUTO != triggerMode || !Boolean.FALSE.equals(cloud.getAutoTrigger().getEnable());
    }

    /**
     * Builds the request at the caret, on the UI thread, and makes it the editor's latest one.
     */
    private InlayCompletionRequest newRequest(CompletionTriggerConfig config, Editor editor,
                                              CompletionTriggerModeEnum triggerMode, boolean append) {
        if (editor.isDisposed()) {
            return null;
        }
        InlayCompletionRequest request = ApplicationManager.getApplication().runReadAction(
                (Computable<InlayCompletionRequest>) () -> buildSyncCompletionRequest(config, editor,
                        editor.getDocument(), EditorUtil.getCaretOffset(editor), triggerMode));
        if (request == null) {
            return null;
        }
        request.setCollector(new InlayCollector(request, append));
        CosyCacheKeys.KEY_COMPLETION_LATEST_REQUEST.set(editor, request);
        CosyCacheKeys.KEY_COMPLETION_LATEST_PROJECT_REQUEST.set(editor.getProject(), request);
        CosyCacheKeys.KEY_COMPLETION_PROCESSING.set(editor, false);
        CompletionRequestManager.getInstance().add(request);
        return request;
    }

    private void send(Project project, InlayCompletionRequest request) {
        TelemetryService.getInstance().triggerCompletion(request.getTriggerMode(), request.getEditor(), request.getParams());
        CosyStatusBarWidget.setStatusBarGenerating(project, true, false);
        if (!CosyCompletionService.getInstance().asyncCompletion(project, request.getParams())) {
            CosyStatusBarWidget.setStatusBarGenerating(project, false, false);
        }
    }

    /**
     * Shows each suggestion of its request while the caret still stands where it was asked.
     */
    private static class InlayCollector implements InlayCompletionCollector {
        private final InlayCompletionRequest request;

        private final boolean append;

        private boolean collected;

        InlayCollector(InlayCompletionRequest request, boolean append) {
            this.request = request;
            this.append = append;
        }

        @Override
        public void onCollect(CompletionItem completionItem) {
            Editor editor = request.getEditor();
            String text = CompletionUtil.getCompletionText(completionItem);
            if (request.isCanceled() || editor.isDisposed() || StringUtils.isBlank(text)
                    || EditorUtil.getCaretOffset(editor) != request.getCursorOffset()) {
                return;
            }
            CosyEditorInlayList inlayList = CosyCacheKeys.KEY_COMPLETION_INLAY_ITEMS.get(editor);
            if (inlayList == null || !append) {
                inlayList = new CosyEditorInlayList(request);
                CosyCacheKeys.KEY_COMPLETION_INLAY_ITEMS.set(editor, inlayList);
            }
            CosyCacheKeys.KEY_COMPLETION_PROCESSING.set(editor, true);
            try {
                int index = inlayList.add(new CosyEditorInlayItem(request, text, request.getCursorOffset()));
                CosyInlayManager manager = CosyInlayManager.getInstance();
                manager.disposeInlays(editor, InlayDisposeEventEnum.GENERATING);
                manager.renderInlayCompletionItem(request, inlayList.select(index));
                collected = true;
            } finally {
                CosyCacheKeys.KEY_COMPLETION_PROCESSING.set(editor, false);
            }
        }

        @Override
        public void onComplete() {
            Project project = request.getEditor().getProject();
            if (project != null) {
                CosyStatusBarWidget.setStatusBarGenerating(project, false, collected);
            }
        }
    }
}
