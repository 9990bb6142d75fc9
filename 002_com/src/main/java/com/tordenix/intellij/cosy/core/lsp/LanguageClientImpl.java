/*
 * Receives the calls a language server makes back into the IDE and routes each one to the right
 * part of the plugin. These calls cover PSI queries for completion analysis, streamed chat and
 * commit-message updates, inline completion results, auth and config changes, test-agent build and
 * classpath lookups, tool invocations, and workspace file syncs. Most handlers check their input
 * and then return a CompletableFuture that does the work on the common pool. Work that touches the
 * UI is handed again to the Swing event thread with invokeLater, so the returned future usually
 * completes before that UI work has run. Depending on the handler, the target project comes from
 * the application-level REQUEST_TO_PROJECT map keyed by request id, from a workspace path, from
 * the active project, or from the project given to the constructor. Inline completion results
 * share one static, bounded queue of rejected request ids, which lets late results for stale
 * requests be dropped early.
 */
package com.tordenix.intellij.cosy.core.lsp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.cosy.chat.action.CosyCommitMessageGenerationAction;
import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileChangedTypeEnum;
import com.tordenix.intellij.qoder.chat.model.ChatNoticeRequest;
import com.tordenix.intellij.qoder.chat.model.SessionTitleRequest;
import com.tordenix.intellij.qoder.chat.model.result.ChatCodeChangeApplyResult;
import com.tordenix.intellij.qoder.chat.processor.ChatAnswerProcessor;
import com.tordenix.intellij.qoder.chat.processor.ChatFilterTimeoutProcessor;
import com.tordenix.intellij.qoder.chat.processor.ChatFinishProcessor;
import com.tordenix.intellij.qoder.chat.processor.ChatNotificationProcessor;
import com.tordenix.intellij.qoder.chat.processor.ChatProcessStepCallbackParamsProcessor;
import com.tordenix.intellij.qoder.chat.processor.ChatThinkingProcessor;
import com.tordenix.intellij.qoder.chat.processor.ChatToolEventProcessor;
import com.tordenix.intellij.cosy.chat.processor.CompletionEditPredictActionProcessor;
import com.tordenix.intellij.qoder.chat.processor.ToolInvokeProcessor;
import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.cosy.concurrent.InlineEditActionProcessor;
import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.exception.LspInputInvalidException;
import com.tordenix.intellij.qoder.core.lsp.model.LanguageClient;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatDeleteResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModelItem;
import com.tordenix.intellij.qoder.core.lsp.model.model.CodeReferenceResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.GlobalConfig;
import com.tordenix.intellij.qoder.core.lsp.model.model.GlobalEndpointConfig;
import com.tordenix.intellij.qoder.core.lsp.model.model.InlineEditActionMessage;
import com.tordenix.intellij.qoder.core.lsp.model.model.SnapshotSyncAllResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.WorkspaceFileSyncResult;
import com.tordenix.intellij.qoder.core.lsp.model.params.CandidateAnalyzeParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.ChatAnswerParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.ChatFilterTimeoutParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.ChatFinishParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.ChatNotificationRequest;
import com.tordenix.intellij.qoder.core.lsp.model.params.ChatProcessStepCallbackParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.ChatThinkingParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.CompletionEditPredictActionRequest;
import com.tordenix.intellij.qoder.core.lsp.model.params.CustomCommandGetResult;
import com.tordenix.intellij.qoder.core.lsp.model.params.DoFilteringParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.GenerateCommitMsgAnswerParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.GenerateCommitMsgFinishParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.InheritClassAnalyzeParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.NetworkRecoverParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.NotificationErrorParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.PublishExperimentalParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.QueryReferenceParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.UpdateMessage;
import com.tordenix.intellij.qoder.core.lsp.model.params.UploadImageCallBackResult;
import com.tordenix.intellij.qoder.core.lsp.model.testagent.JavaHomeResult;
import com.tordenix.intellij.qoder.core.lsp.model.testagent.MavenConfigResult;
import com.tordenix.intellij.qoder.core.lsp.model.testagent.TestAgentBuildProjectRequest;
import com.tordenix.intellij.qoder.core.lsp.model.testagent.TestAgentBuildProjectResponse;
import com.tordenix.intellij.qoder.core.lsp.model.testagent.TestAgentGetClassPathRequest;
import com.tordenix.intellij.qoder.core.lsp.model.testagent.TestAgentGetClassPathResponse;
import com.tordenix.intellij.qoder.core.lsp.model.testagent.TestAgentGetJavaHomeRequest;
import com.tordenix.intellij.qoder.core.lsp.model.testagent.TestAgentGetJavaHomeResponse;
import com.tordenix.intellij.qoder.core.lsp.model.testagent.TestAgentGetMavenConfigRequest;
import com.tordenix.intellij.qoder.core.lsp.model.testagent.TestAgentGetMavenConfigResponse;
import com.tordenix.intellij.qoder.core.lsp.model.testagent.TestAgentGetMavenProfileRequest;
import com.tordenix.intellij.qoder.core.lsp.model.testagent.TestAgentGetMavenProfileResponse;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallSyncResult;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeRequest;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeResponse;
import com.tordenix.intellij.qoder.editor.cache.CompletionCacheManager;
import com.tordenix.intellij.qoder.editor.cache.CompletionRequestManager;
import com.tordenix.intellij.cosy.editor.model.InlayCompletionRequest;
import com.tordenix.intellij.qoder.linguist.model.CandidateWithPsi;
import com.tordenix.intellij.qoder.linguist.model.ItemBase;
import com.tordenix.intellij.qoder.linguist.processor.AvailableListProcessor;
import com.tordenix.intellij.qoder.linguist.processor.CandidateAnalyzeProcessor;
import com.tordenix.intellij.qoder.linguist.processor.IsInheritsProcessor;
import com.tordenix.intellij.qoder.linguist.processor.ListVariablesProcessor;
import com.tordenix.intellij.cosy.linguist.psi.model.resolved.CosyPsiVariable;
import com.tordenix.intellij.qoder.linguist.reference.ReferenceResolver;
import com.tordenix.intellij.qoder.service.FeatureService;
import com.tordenix.intellij.qoder.service.ModelService;
import com.tordenix.intellij.qoder.service.UserAuthService;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.cosy.ui.notifications.GrantAuthorNotification;
import com.tordenix.intellij.qoder.ui.notifications.IssueReportNotification;
import com.tordenix.intellij.cosy.ui.notifications.NotificationFactory;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.topic.AuthLoginNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.ChatCodeChangeApplyFinishNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.ChatDeleteNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.ChatModelListRefreshNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.ChatPublishNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.ExperimentalFeaturesRefreshNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.GenerateStateUpdateNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.SnapshotSyncNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.WorkspaceFileAddedNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.WorkspaceFileModifiedNotifier;
import com.tordenix.intellij.cosy.update.PluginDiskInstaller;
import com.tordenix.intellij.qoder.util.ActionUtil;
import com.tordenix.intellij.cosy.util.EditorUtil;
import com.tordenix.intellij.qoder.util.ImageUploadUtil;
import com.tordenix.intellij.qoder.util.LoginUtil;
import com.tordenix.intellij.qoder.util.MavenConfigUtils;
import com.tordenix.intellij.cosy.util.ProjectUtils;
import com.tordenix.intellij.cosy.util.SuggestPromptUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.JavaSdk;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.CompilerModuleExtension;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEnumerator;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.task.ProjectTaskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.MessageActionItem;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.ShowMessageRequestParams;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.jetbrains.concurrency.Promise;

/**
 * One instance is built per project. The project field is read only by nextEditAction and
 * chatPublishNotice. Every other handler finds its project from the request, from a path, or from
 * whichever project is active when the work runs.
 */
public class LanguageClientImpl implements LanguageClient {

    private static final Logger log = Logger.getInstance(LanguageClientImpl.class);

    /**
     * Static, so it is shared by the instances of all projects. It holds request ids whose inline
     * completion results could not be delivered. collectCompletionResult adds to it and scans it,
     * and keeps it at MAX_INVALID_SIZE entries by polling the oldest id after each offer that
     * pushes it over the limit.
     */
    private static ConcurrentLinkedQueue<String> invalidRequestQueue = new ConcurrentLinkedQueue<>();

    /**
     * Returned by queryReference when no lookup can run: no project matches the workspace path,
     * the index is not ready, or no editor is selected. Both constants hold an empty list and
     * false, and every caller receives the same shared instance.
     */
    private static CodeReferenceResult DEFAULT_REFERENCE_FAIL_RESULT = new CodeReferenceResult(new ArrayList<>(), false);

    /**
     * Returned by queryReference when resolution throws, so a failing lookup still completes the
     * future normally instead of exceptionally.
     */
    private static CodeReferenceResult DEFAULT_REFERENCE_SUCCESS_RESULT = new CodeReferenceResult(new ArrayList<>(), false);

    //limit invalid request cache size
    private static final int MAX_INVALID_SIZE = 20;
    /**
     * Key read from the extra map of a "601" error notification; its value fills the second
     * placeholder of the switch-identity message.
     */
    private static final String EXPIRE_ORG_NAME_KEY = "expireOrganizationName";

    /**
     * Set once by the constructor. It is attached to inline edit messages and used as the message
     * bus for chat notices.
     */
    Project project;

    public LanguageClientImpl(Project project) {
        this.project = project;
    }

    /**
     * Telemetry events from the server are accepted and discarded.
     */
    @Override
    public void telemetryEvent(Object object) {

    }

    @Override
    public void publishDiagnostics(PublishDiagnosticsParams diagnostics) {

    }

    /**
     * Server messages are only written to the IDE log at info level; no UI notification is shown.
     */
    @Override
    public void showMessage(MessageParams messageParams) {
        log.info(messageParams.getMessage());
    }

    @Override
    public CompletableFuture<MessageActionItem> showMessageRequest(ShowMessageRequestParams requestParams) {
        return null;
    }

    @Override
    public void logMessage(MessageParams message) {
        // Log messages from the server go to the IDE log at info level, the same way as
        // showMessage.
        log.info(message.getMessage());
    }

    /**
     * Bad input returns a future that has already failed with LspInputInvalidException, instead of
     * throwing, so the server gets an error reply. Valid input goes to an AvailableListProcessor
     * built on the calling thread, and its list is computed on the common pool.
     */
    @Override
    public CompletableFuture<List<ItemBase>> showAvailableList(TextDocumentPositionParams params) {

        if (null == params || null == params.getTextDocument().getUri() || null == params.getPosition()) {
            return failed(
                new LspInputInvalidException(String.format("Get available list input params %s invalid", params)));
        }

        final AvailableListProcessor availableListProcessor = new AvailableListProcessor(params.getTextDocument().getUri(),
            params.getPosition());

        return CompletableFuture.supplyAsync(availableListProcessor::getAvailableList);
    }

    @Override
    public CompletableFuture<List<CandidateWithPsi>> analyzeCandidate(CandidateAnalyzeParams params) {

        // An empty candidate list is rejected just like a null one, because there would be nothing
        // to analyze.
        if (null == params || CollectionUtils.isEmpty(params.getCandidates()) || null == params.getTextDocument().getUri() ||
            null == params.getPosition()) {
            return failed(
                new LspInputInvalidException(String.format("Candidate analyze params %s invalid", params)));
        }

        // The processor captures the candidates, URI and position now. analyze runs later on a
        // pool thread, so the caller must not change the candidate list after the call.
        final CandidateAnalyzeProcessor candidateAnalyzeProcessor = new CandidateAnalyzeProcessor(params.getCandidates(),
            params.getTextDocument().getUri(), params.getPosition());

        return CompletableFuture.supplyAsync(candidateAnalyzeProcessor::analyze);
    }

    @Override
    public CompletableFuture<List<CosyPsiVariable>> listVariables(TextDocumentPositionParams params) {

        // Uses the same position checks as showAvailableList. ListVariablesProcessor.list then
        // runs on the common pool.
        if (null == params || null == params.getTextDocument().getUri() || null == params.getPosition()) {
            return failed(
                new LspInputInvalidException(String.format("List variables params %s invalid", params)));
        }

        final ListVariablesProcessor listVariablesProcessor = new ListVariablesProcessor(params.getTextDocument().getUri(),
            params.getPosition());

        return CompletableFuture.supplyAsync(listVariablesProcessor::list);
    }

    @Override
    public CompletableFuture<List<Boolean>> isInherits(InheritClassAnalyzeParams params) {

        // Only a null classPairs list is rejected; an empty list passes and goes to
        // IsInheritsProcessor.check, which returns one Boolean per pair in a List.
        if (null == params || null == params.getTextDocument().getUri() || null == params.getPosition() ||
            null == params.getClassPairs()) {
            return failed(new LspInputInvalidException(String.format("Is inherits params %s invalid", params)));
        }

        final IsInheritsProcessor isInheritsProcessor = new IsInheritsProcessor(params.getClassPairs(),
            params.getTextDocument().getUri(), params.getPosition());

        return CompletableFuture.supplyAsync(isInheritsProcessor::check);
    }

    @Override
    public CompletableFuture<Boolean> answer(ChatAnswerParams chatAnswerParams) {
        // A null argument gives a failed future with a plain Exception, not
        // LspInputInvalidException.
        if (chatAnswerParams == null) {
            return failed(new Exception("chatAnswerParams is null."));
        }
        // The processor is built on the calling thread, and updateAnswer runs later on the common
        // pool; the future's Boolean is whatever updateAnswer returns.
        ChatAnswerProcessor chatAnswerProcessor = new ChatAnswerProcessor(chatAnswerParams);
        log.debug("Answering." + " sessionId=" + chatAnswerParams.getSessionId() + ", requestId="
            + chatAnswerParams.getRequestId());
        return CompletableFuture.supplyAsync(chatAnswerProcessor::updateAnswer);
    }

    @Override
    public CompletableFuture<Boolean> chatThinking(ChatThinkingParams chatThinkingParams) {
        if (chatThinkingParams == null) {
            return failed(new Exception("chatThinkingParams is null."));
        }
        // Same pattern as answer. The step is also logged, so thinking updates can be told apart
        // in the debug log.
        ChatThinkingProcessor chatThinkingProcessor = new ChatThinkingProcessor(chatThinkingParams);
        log.debug("Thinking." + " sessionId=" + chatThinkingParams.getSessionId() + ", requestId="
            + chatThinkingParams.getRequestId() + " step:" + chatThinkingParams.getStep());
        return CompletableFuture.supplyAsync(chatThinkingProcessor::updateThinking);
    }
    
    @Override
    public CompletableFuture<Boolean> processStepCallback(ChatProcessStepCallbackParams chatProcessStepCallbackParams) {
        // Logs the whole parameter object as JSON at info level, so every step callback is
        // recorded in the log.
        log.info("processStepCallback: " + JSON.toJSONString(chatProcessStepCallbackParams));
        if (chatProcessStepCallbackParams == null) {
            return failed(new Exception("chatProcessStepCallbackParams is null."));
        }
        // The processor is built here and updateProcessStep runs on the common pool, so several
        // step callbacks for one session can run at the same time.
        ChatProcessStepCallbackParamsProcessor chatProcessStepCallbackParamsProcessor = new ChatProcessStepCallbackParamsProcessor(
                chatProcessStepCallbackParams);
        log.debug("Process step callback." + " sessionId=" + chatProcessStepCallbackParams.getSessionId()
                + ", requestId=" + chatProcessStepCallbackParams.getRequestId());
        return CompletableFuture.supplyAsync(chatProcessStepCallbackParamsProcessor::updateProcessStep);
    }

    @Override
    public CompletableFuture<Boolean> finish(ChatFinishParams chatFinishParams){
        if(chatFinishParams == null){
            return failed(new Exception("chatAnswerParams is null."));
        }
        log.info("Ask finish." + " sessionId=" + chatFinishParams.getSessionId() + " requestId="+
                chatFinishParams.getRequestId());
        // The request-finish event is queued on the calling thread, so it is already in the tool
        // event queue before ChatFinishProcessor.finish is scheduled below.
        ChatToolEventProcessor.INSTANCE.offerRequestFinishEvent(chatFinishParams.getRequestId());
        ChatFinishProcessor chatFinishProcessor = new ChatFinishProcessor(chatFinishParams);

        return CompletableFuture.supplyAsync(chatFinishProcessor::finish);

    }

    @Override
    public CompletableFuture<Boolean> filterTimeout(ChatFilterTimeoutParams chatFilterTimeoutParams) {
        if (chatFilterTimeoutParams == null) {
            return failed(new Exception("chatFilterTimeoutParams is null."));
        }
        log.info("Filter timeout." + " sessionId=" + chatFilterTimeoutParams.getSessionId() + "requestId=" +
            chatFilterTimeoutParams.getRequestId());
        // ChatFilterTimeoutProcessor.timeout runs on the common pool, and its Boolean becomes the
        // reply to the server.
        ChatFilterTimeoutProcessor chatFilterTimeoutProcessor = new ChatFilterTimeoutProcessor(chatFilterTimeoutParams);
        
        return CompletableFuture.supplyAsync(chatFilterTimeoutProcessor::timeout);
    }

    /**
     * Builds a future that has already completed exceptionally with the given error. Handlers use
     * it to report bad input through the returned future, so callers that chain on it see the
     * failure rather than a thrown exception.
     */
    public static <R> CompletableFuture<R> failed(Throwable error) {
        CompletableFuture<R> future = new CompletableFuture<>();
        future.completeExceptionally(error);
        return future;
    }

    /**
     * Delivers one inline completion item to the editor's latest request. The item data may carry
     * RequestId, CacheId and finished fields. Returns true right away if the id is already known
     * to be stale. Otherwise it returns false right away and does the matching on the Swing
     * thread, so false means "handed on", not "shown". Each call delivers at most one item,
     * followed by onComplete.
     */
    @Override
    public CompletableFuture<Boolean> collectCompletionResult(CompletionItem completionItem) {
        String requestId = null;
        String cacheRequestId = null;
        // When data is not a JsonObject, requestId stays null. The stale-id check and the caching
        // are then skipped, and the item goes to whatever request is latest.
        if (completionItem.getData() instanceof JsonObject) {
            JsonObject jsonObject = (JsonObject)completionItem.getData();
            JsonElement el = jsonObject.get("RequestId");
            if (el != null) {
                requestId = el.getAsString();
            }

            JsonElement cacheIdEl = jsonObject.get("CacheId");
            if (cacheIdEl != null) {
                cacheRequestId = cacheIdEl.getAsString();
            }
            JsonElement finishedEl = jsonObject.get("finished");
            // Caching happens before the stale-id check, so a finished result is still cached even
            // if it is dropped below.
            if (finishedEl != null && finishedEl.getAsBoolean() && StringUtils.isNotBlank(requestId)) {
                recordCompletionCache(requestId, completionItem);
            }
            log.info("receive request result " + requestId + " cacheId:" + cacheRequestId);
            if (StringUtils.isNotBlank(requestId)) {
                // A linear scan over at most MAX_INVALID_SIZE ids; a match means an earlier result
                // for this id was already rejected, so no Swing work is scheduled.
                for (String id : invalidRequestQueue) {
                    if (id.equals(requestId)) {
                        log.info("ignore invalid request " + requestId);
                        return CompletableFuture.completedFuture(true);
                    }
                }
            }
        }
        // An effectively final copy, so the Swing lambda can capture the id.
        String finalRequestId = requestId;

        // Editor keys and the request collector are read on the Swing event thread. By the time
        // this runs, the user may have typed and started a newer request.
        SwingUtilities.invokeLater(() -> {
            log.debug("run swing request result " + finalRequestId);
            InlayCompletionRequest req = getInlayCompletionRequest();
            // With no request in the active editor or project, the id is recorded as invalid, so
            // later results for it return true early.
            if (req == null) {
                log.warn("invalid request in editor");
                invalidRequestQueue.offer(finalRequestId);
                // Keeps the queue bounded. For example, when a 21st id is offered, the size
                // reaches 21, which is more than 20, so the oldest id is polled and 20 remain.
                if (invalidRequestQueue.size() > MAX_INVALID_SIZE) {
                    invalidRequestQueue.poll();
                }
                return;
            }

            // A canceled request is skipped, but its id is not queued, so each later result for it
            // is checked again on the Swing thread.
            if (req.isCanceled()) {
                log.warn(req.getParams().getRequestId() + " request has canceled");
                return;
            }

            // Example: the editor's latest request is "b" and this result is for "a". Then "a" is
            // queued, and later calls carrying "a" return true at the scan above without
            // scheduling any Swing work.
            if (finalRequestId != null && !req.getParams().getRequestId().equals(finalRequestId)) {
                log.debug("ignore request id:" + finalRequestId);

                invalidRequestQueue.offer(finalRequestId);
                if (invalidRequestQueue.size() > MAX_INVALID_SIZE) {
                    invalidRequestQueue.poll();
                }
                return;
            }

            // onComplete follows each single item, so the collector treats this one item as the
            // whole result of the request.
            req.getCollector().onCollect(completionItem);
            req.getCollector().onComplete();
        });
        return CompletableFuture.completedFuture(false);
    }

    /**
     * Finds the request registered under requestId in CompletionRequestManager and stores the item
     * in CompletionCacheManager against it. Unknown ids are skipped silently.
     */
    private void recordCompletionCache(String requestId, CompletionItem completionItem) {
        InlayCompletionRequest req = CompletionRequestManager.getInstance().getRequest(requestId);
        if (req != null) {
            log.debug("add completion cache result for request " + requestId);
            CompletionCacheManager.getInstance().add(req, completionItem);
        }
    }

    /**
     * Prefers the latest request stored on the active editor. When no editor is active, it falls
     * back to the latest request stored on the active project. Returns null if neither exists.
     */
    private InlayCompletionRequest getInlayCompletionRequest() {
        Editor editor;
        InlayCompletionRequest req = null;
        editor = EditorUtil.getActiveEditor();
        if (editor == null) {
            log.warn("Cannot get active editor, try get by project");
            Project project = ProjectUtils.getActiveProject();
            if (project != null) {
                req = CosyCacheKeys.KEY_COMPLETION_LATEST_PROJECT_REQUEST.get(project);
            }
        }
        else {
            req = CosyCacheKeys.KEY_COMPLETION_LATEST_REQUEST.get(editor);
        }
        return req;
    }

    @Override
    public CompletableFuture<Void> authReport(AuthStatus authStatus) {
        log.info("consuming auth report:" + authStatus);
        // The login result is stored and waiters are notified on the calling thread, before the
        // future is created. Only the UserAuthService update goes through the pool and then the
        // Swing thread.
        LoginUtil.setLoginResult(authStatus);
        LoginUtil.notifyAuthLogin();
        return CompletableFuture.runAsync(() -> SwingUtilities.invokeLater(() -> UserAuthService.getInstance()
            .authReport(authStatus)));
    }

    /**
     * A null config clears the dedicated domain URL to an empty string and stores null under the
     * project key. Both writes happen only if a project is active when the Swing task runs;
     * otherwise the change is dropped.
     */
    @Override
    public CompletableFuture<Void> changeEndpointConfig(GlobalEndpointConfig endpointConfig) {
        boolean emptyConfig = null == endpointConfig;
        log.info("JetBrains changeEndpointConfig:" + (emptyConfig ? "null" : endpointConfig.getEndpoint()));
        return CompletableFuture.runAsync(() -> {
            SwingUtilities.invokeLater(() -> {
                final Project activeProject = ProjectUtils.getActiveProject();

                if (activeProject != null) {
                    final CosySetting cosySetting = CosyPersistentSetting.getInstance().getState();

                    if (cosySetting != null) {
                        // The setting comes from the persistent state, so the endpoint is written
                        // there as well as into the project-level cache key below.
                        cosySetting.setDedicatedDomainUrl(emptyConfig ? "" : endpointConfig.getEndpoint());
                    }

                    CosyCacheKeys.KEY_ENDPOINT_CONFIG.set(activeProject, endpointConfig);
                }
            });
        });
    }

    /**
     * The config is stored only on the project that is active when the Swing task runs. Other open
     * projects keep their previous value, and with no active project the config is dropped.
     */
    @Override
    public CompletableFuture<Void> changeGlobalConfig(GlobalConfig globalConfig) {
        return CompletableFuture.runAsync(() -> {
            SwingUtilities.invokeLater(() -> {
                final Project activeProject = ProjectUtils.getActiveProject();

                if (activeProject != null) {
                    CosyCacheKeys.KEY_GLOBAL_CONFIG.set(activeProject, globalConfig);
                }
            });
        });
    }

    @Override
    public void publishExperimental(PublishExperimentalParams experimental) {
        // Null parameters or a null feature list are ignored, leaving the current features as they
        // are.
        if (experimental == null || experimental.getFeatures() == null) {
            return;
        }
        // FeatureService is updated on the calling thread, so the new features are already in
        // place when the refresh below reaches the active project's listeners.
        FeatureService.getInstance().updateFeatures(experimental.getFeatures());
        SwingUtilities.invokeLater(() -> {
            final Project project = ProjectUtils.getActiveProject();
            if (null == project) {
                log.warn("invalid active project for publishExperimental");
                return;
            }
            project.getMessageBus().syncPublisher(ExperimentalFeaturesRefreshNotifier.CHAT_MODE_DEFAULT_REFRESH_NOTIFICATION)
                .refresh();
        });
    }

    /**
     * The file check runs on a pool thread and the install runs on the Swing thread. If the file
     * is missing, or no project is active at that point, nothing is installed and only a warning
     * is logged.
     */
    @Override
    public CompletableFuture<Void> updateReady(UpdateMessage updateMessage) {
        log.info("consuming update ready:" + updateMessage);
        return CompletableFuture.runAsync(() -> {
            File file = new File(updateMessage.getFilePath());
            if (!file.exists()) {
                log.warn("update file not exist:" + updateMessage.getFilePath());
                return;
            }

            SwingUtilities.invokeLater(() -> {
                Project activeProject = ProjectUtils.getActiveProject();
                if (activeProject != null) {
                    PluginDiskInstaller.installFromDisk(activeProject, file);
                }
                else {
                    log.warn("invalid active project");
                }
            });
        });
    }

    @Override
    public CompletableFuture<Boolean> commitMsgAnswer(GenerateCommitMsgAnswerParams generateCommitMsgAnswerParams) {
        // Looks up the registered commit-message action by the id that ActionUtil.getActionId
        // builds, and casts it to its concrete class to call updateAnswer.
        CosyCommitMessageGenerationAction commitMessageGenerationAction = (CosyCommitMessageGenerationAction)ActionManager.getInstance()
            .getAction(ActionUtil.getActionId("TriggerCosyCommitMessageGenerationAction"));
        log.debug("commitMsgAnswer answering." + " requestId=" + generateCommitMsgAnswerParams.getRequestId());
        // updateAnswer runs on the common pool, and its Boolean is returned to the server.
        return CompletableFuture.supplyAsync(() -> commitMessageGenerationAction.updateAnswer(
            generateCommitMsgAnswerParams));
    }

    @Override
    public CompletableFuture<Boolean> commitMsgFinish(GenerateCommitMsgFinishParams generateCommitMsgFinishParams) {
        // Uses the same action lookup as commitMsgAnswer; finishAnswer closes the stream on a pool
        // thread.
        CosyCommitMessageGenerationAction commitMessageGenerationAction = (CosyCommitMessageGenerationAction)ActionManager.getInstance()
            .getAction(ActionUtil.getActionId("TriggerCosyCommitMessageGenerationAction"));
        return CompletableFuture.supplyAsync(() -> commitMessageGenerationAction.finishAnswer(
            generateCommitMsgFinishParams));
    }

    /**
     * Always returns a future completed with true, whatever the code is. The notification itself
     * is shown later on the application's event thread, and only if a project is active.
     */
    @Override
    public CompletableFuture<Boolean> notificationError(NotificationErrorParams notificationErrorParams) {
        if (notificationErrorParams != null) {
            ApplicationManager.getApplication().invokeLater(() -> {
                Project project = ProjectUtils.getActiveProject();
                if (project == null) {
                    return;
                }

                String message = null;
                // Each known code either sets a bundle message, which the check at the end turns
                // into one warning notification, or shows its own notification and returns. An
                // unknown code leaves message null, so nothing is shown.
                if ("110".equals(notificationErrorParams.getCode())) {
                    message = CosyBundle.message("message.inlay.completion.reach.limit.error");
                }
                else if ("111".equals(notificationErrorParams.getCode())) {
                    // With no auth status stored for the project, the "111" case shows nothing,
                    // because the message needs both the user name and the org name.
                    AuthStatus status = LoginUtil.getAuthStatus(project);
                    if (status == null) {
                        return;
                    }
                    message = String.format(CosyBundle.message("message.chat.answer.org.order.expired"), status.getName(),
                        status.getOrgName());
                }
                else if ("601".equals(notificationErrorParams.getCode())) {
                    AuthStatus status = LoginUtil.getAuthStatus(project);
                    if (status == null) {
                        return;
                    }

                    // The org name defaults to an empty string when extra is missing, the key is
                    // absent, or its value is null; a present value is cast to String.
                    String expiredOrgName = "";
                    Map<String, Object> extra = notificationErrorParams.getExtra();
                    if (extra != null && extra.containsKey(EXPIRE_ORG_NAME_KEY)) {
                        expiredOrgName = extra.get(EXPIRE_ORG_NAME_KEY) == null ? "" : (String)extra.get(EXPIRE_ORG_NAME_KEY);
                    }

                    message = String.format(CosyBundle.message("message.switch.identity.hint"), status.getName(),
                        expiredOrgName);
                    // This case uses its own switch-identity notification instead of the generic
                    // warning, so it returns before the check at the end.
                    GrantAuthorNotification.notifySwitchIdentityDirectly(project, message);
                    return;

                }
                else if ("pop_data_policy_sign".equals(notificationErrorParams.getCode())) {
                    GrantAuthorNotification.notifyNeedSignImprovementDirectly(project);
                    return;
                }
                else if ("apply_unknown_error".equals(notificationErrorParams.getCode())) {
                    message = CosyBundle.message("message.error.workspace.file.apply.unknown");
                }
                else if ("generating_timeout_error".equals(notificationErrorParams.getCode())) {
                    message = CosyBundle.message("message.error.workspace.file.generate.timeout");
                }
                else if ("apply_timeout_error".equals(notificationErrorParams.getCode())) {
                    message = CosyBundle.message("message.error.workspace.file.apply.timeout");
                }
                else if ("apply_unsupported_error".equals(notificationErrorParams.getCode())) {
                    message = CosyBundle.message("message.error.workspace.file.apply.unsupported");
                } else if ("pop_report_crash".equals(notificationErrorParams.getCode())) {
                    IssueReportNotification.notify(project);
                }

                // Only codes that set a non-blank message reach the warning notification.
                if (StringUtils.isNotBlank(message)) {
                    NotificationFactory.showWarnNotification(project, message);
                }
            });
        }

        return CompletableFuture.completedFuture(true);
    }

    @Override
    public CompletableFuture<CodeReferenceResult> queryReference(QueryReferenceParams params) {
        // Runs on a pool thread. The project is matched by the workspace path, not the active
        // project, so the lookup follows the workspace the server names.
        return CompletableFuture.supplyAsync(() -> {
            try {
                Project project = ProjectUtils.getProjectByPath(params.getWorkspace());
                if (project == null) {
                    log.warn("invalid project for querying reference");
                    return DEFAULT_REFERENCE_FAIL_RESULT;
                }
                // 如果索引还没建立完，返回查询失败
                if (DumbService.isDumb(project)) {
                    return DEFAULT_REFERENCE_FAIL_RESULT;
                }
                // Resolution needs the selected editor of that project; with none selected, the
                // query fails rather than guessing a file.
                Editor editor = EditorUtil.getSelectedEditorSafely(project);
                if (editor == null) {
                    log.warn("invalid editor for querying reference");
                    return DEFAULT_REFERENCE_FAIL_RESULT;
                }
                long startTime = System.currentTimeMillis();
                // The elapsed time of the resolution is logged at debug level, measured with
                // wall-clock milliseconds.
                CodeReferenceResult result = ReferenceResolver.resolveDeclaration(editor, params);
                log.debug("query reference cost:" + (System.currentTimeMillis() - startTime));
                return result;
            }
            catch (Throwable e) {
                log.warn("query reference error", e);
                return DEFAULT_REFERENCE_SUCCESS_RESULT;
            }
        });
    }

    /**
     * Returns false only for a null result. Otherwise it returns true as soon as the Swing update
     * is scheduled, so true does not mean the prompts were already updated.
     */
    @Override
    public CompletableFuture<Boolean> pushCustomCommand(CustomCommandGetResult customCommandGetResult) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                log.debug("extension/register param is " + customCommandGetResult);
                if (customCommandGetResult == null) {
                    log.warn("get custom command result is null");
                    return false;
                }

                SwingUtilities.invokeLater(() -> {
                    // The active project is read inside a read action on the Swing thread, and the
                    // custom prompts are then applied to it.
                    SuggestPromptUtil.updateCustomSuggestPrompt(
                            ReadAction.compute(ProjectUtils::getActiveProject), customCommandGetResult);
                });
            }
            catch (Exception e) {
                log.warn("get custom command result error", e);
            }
            return true;
        });
    }

    /**
     * The params are not read. On the Swing thread it asks the language service of the active
     * project for a fresh auth status, passing 10000L as the limit. It stores the status at
     * application level and publishes it to that project's login listeners.
     */
    @Override
    public CompletableFuture<Void> networkRecover(NetworkRecoverParams params) {
        return CompletableFuture.supplyAsync(() -> {
            SwingUtilities.invokeLater(() -> {
                Project project = ProjectUtils.getActiveProject();
                if (project == null) {
                    log.warn("networkRecover invalid active project");
                    return;
                }

                try {
                    AuthStatus authStatus = Cosy.INSTANCE.getLanguageService(project).authStatus(10000L);
                    CosyCacheKeys.KEY_AUTH_STATUS.set(ApplicationManager.getApplication(), authStatus);
                    project.getMessageBus().syncPublisher(AuthLoginNotifier.AUTH_LOGIN_NOTIFICATION).notifyLoginAuth(authStatus);
                } catch (Exception e) {
                    log.warn("fail to send message. " + e.getMessage(), e);
                }
            });
            return null;
        });
    }

    /**
     * The params are not read. It only publishes the bundle's "filtering" label to the active
     * project's generate-state listeners on the Swing thread.
     */
    @Override
    public CompletableFuture<Void> doFiltering(DoFilteringParams params) {
        return CompletableFuture.supplyAsync(() -> {
            SwingUtilities.invokeLater(() -> {
                Project project = ProjectUtils.getActiveProject();
                if (project == null) {
                    log.warn("doFiltering invalid active project");
                    return;
                }
                project.getMessageBus().syncPublisher(GenerateStateUpdateNotifier.GENERATE_STATE_UPDATE_NOTIFICATION)
                        .updateGenerateState(CosyBundle.message("chat.answer.btn.filtering"));

            });
            return null;
        });
    }

    @Override
    public CompletableFuture<Void> uploadResultNotification(UploadImageCallBackResult result) {
        log.debug("uploadResultNotification result=" + JSON.toJSONString(result));
        return CompletableFuture.supplyAsync(() -> {
            if (result == null) {
                log.debug("uploadResultNotification result is null");
                return null;
            }
            // The request id is derived from the result by a static helper; a blank id drops the
            // result, since it is stored by that id.
            String requestId = UploadImageCallBackResult.getRequestId(result);
            if (StringUtils.isBlank(requestId)) {
                log.debug("uploadResultNotification result.requestId is blank");
                return null;
            }
            log.debug("uploadResultNotification requestId=" + requestId + ",result=" + JSON.toJSONString(result));
            // The result is stored before the notify call, so it is already in place when
            // notification runs for that id.
            ImageUploadUtil.setImageUploadResult(requestId, result);
            ImageUploadUtil.notifyImageUpload(requestId);
            return null;
        });
    }

    /**
     * Blocks a pool thread for up to five minutes while all modules are built. Returns null, not a
     * response, when no project is mapped to the request id. requireNonNull makes the future fail
     * with NullPointerException when the application has no REQUEST_TO_PROJECT map.
     */
    @Override
    public CompletableFuture<TestAgentBuildProjectResponse> buildProject(TestAgentBuildProjectRequest buildRequest) {
        return CompletableFuture.supplyAsync(() -> {
            Project activeProject = Objects.requireNonNull(
                    ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).get(
                    buildRequest.getRequestId());
            TestAgentBuildProjectResponse response = new TestAgentBuildProjectResponse();
            response.setSessionId(buildRequest.getSessionId());
            if (activeProject == null) {
                log.warn("Build invalid active project.");
                return null;
            }
            Promise<ProjectTaskManager.Result> buildResult = ProjectTaskManager.getInstance(activeProject)
                    .buildAllModules();
            // Starts as false, so if five minutes pass before either callback runs, the response
            // reports failure.
            AtomicReference<Boolean> retBuildResult = new AtomicReference<>(false);
            CountDownLatch countDownLatch = new CountDownLatch(1);
            buildResult.onSuccess(result -> {
                // Any of abort, compile errors or a disposed project counts as failure, even
                // though the promise itself succeeded.
                if (result.isAborted() || result.hasErrors() || activeProject.isDisposed()) {
                    retBuildResult.set(false);
                } else {
                    retBuildResult.set(true);
                }
                countDownLatch.countDown();
            }).onError(result -> {
                retBuildResult.set(false);
                countDownLatch.countDown();
            });
            try {
                // The await result is ignored; after a timeout the current value of retBuildResult
                // is reported.
                countDownLatch.await(5, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                // An interrupt is wrapped in RuntimeException, so the returned future completes
                // exceptionally.
                throw new RuntimeException(e);
            }
            response.setSuccessful(retBuildResult.get());
            return response;
        });
    }

    /**
     * Both the validation and the project lookup run on the Swing thread, and the snapshot result
     * is published only to the project whose path it carries.
     */
    @Override
    public CompletableFuture<Void> syncAllSnapshots(final SnapshotSyncAllResult result) {
        return CompletableFuture.supplyAsync(() -> {
            SwingUtilities.invokeLater(() -> {
                if (null == result || null == result.getProjectPath()) {
                    log.warn("Invalid syncAllSnapshots: " + result);
                    return;
                }
                Project project = ProjectUtils.getProjectByPath(result.getProjectPath());
                if (project == null) {
                    log.warn("syncAllSnapshots project is null, projectPath=" + result.getProjectPath());
                    return;
                }
                try {
                    project.getMessageBus().syncPublisher(SnapshotSyncNotifier.SNAPSHOT_SYNC_NOTIFICATION)
                            .syncSnapshot(result);
                } catch (Exception e) {
                    log.warn("fail to send message. " + e.getMessage(), e);
                }
            });
            return null;
        });
    }

    /**
     * Dispatches on the change type. Types matching the ADD and MODIFIED enum ids go to their
     * message bus topics, and "FRUSH" refreshes the file in the virtual file system. Any other
     * type is logged and ignored.
     */
    @Override
    public CompletableFuture<Void> syncWorkspaceFile(final WorkspaceFileSyncResult response) {
        return CompletableFuture.supplyAsync(() -> {
            SwingUtilities.invokeLater(() -> {
                if (null == response || null == response.getWorkingSpaceFile() || null == response.getProjectPath()) {
                    log.warn("Invalid WorkspaceFileSyncResult: " + response);
                    return;
                }
                Project project = ProjectUtils.getProjectByPath(response.getProjectPath());
                if (project == null) {
                    log.warn("syncWorkspaceFile project is null,projectPath=" + response.getProjectPath());
                    return;
                }
                log.info("syncWorkspaceFile:  type: " + response.getType() + ". " +
                    "id: " + response.getWorkingSpaceFile().getId() + ". " +
                    "fileId: " + response.getWorkingSpaceFile().getFileId() + ". " +
                    "snapShotId: " + response.getWorkingSpaceFile().getSnapshotId() + ". " +
                    "status: " + response.getWorkingSpaceFile().getStatus() + ". " +
                    "message: " + response.getWorkingSpaceFile().getMessage());
                try {
                    if (AIDevFileChangedTypeEnum.ADD.getId().equals(response.getType())) {
                        project.getMessageBus().syncPublisher(
                                        WorkspaceFileAddedNotifier.WORKSPACE_FILE_ADDED_NOTIFICATION)
                                .syncWorkspaceFileAdded(response);

                    } else if (AIDevFileChangedTypeEnum.MODIFIED.getId().equals(response.getType())) {
                        project.getMessageBus().syncPublisher(
                                        WorkspaceFileModifiedNotifier.WORKSPACE_FILE_MODIFIED_NOTIFICATION)
                                .syncWorkspaceFileModified(response);
                    } else if ("FRUSH".equals(response.getType())) {
                        // For "FRUSH", the working-space file's fileId is used as a local file
                        // path. The file is found after a refresh and, if it is still valid,
                        // marked dirty and refreshed synchronously and recursively, without
                        // reloading its children.
                        ApplicationManager.getApplication().invokeLaterOnWriteThread(() -> {
                            LocalFileSystem localFileSystem = LocalFileSystem.getInstance();
                            VirtualFile targetFile = localFileSystem.refreshAndFindFileByPath(
                                    response.getWorkingSpaceFile().getFileId());
                            if (null != targetFile && targetFile.isValid()) {
                                VfsUtil.markDirtyAndRefresh(false, true, false, targetFile);
                            }
                        });
                    }
                } catch (Exception e) {
                    log.warn("fail to send message. " + e.getMessage(), e);
                }
            });
            return null;
        });
    }

    /**
     * Both the request id and the session id must be non-blank. The deletion is published to the
     * project active when the Swing task runs, not to one matched by path.
     */
    @Override
    public CompletableFuture<Void> chatDeleteNotification(final ChatDeleteResult result) {
        return CompletableFuture.supplyAsync(() -> {
            SwingUtilities.invokeLater(() -> {
                if (null == result || StringUtils.isBlank(result.getRequestId()) ||
                    StringUtils.isBlank(result.getSessionId())) {
                    log.warn("Invalid chatDeleteNotification: " + result);
                    return;
                }
                Project project = ProjectUtils.getActiveProject();
                if (project == null) {
                    log.warn("chatDeleteNotification invalid active project" + result);
                    return;
                }
                try {
                    project.getMessageBus().syncPublisher(ChatDeleteNotifier.CHAT_DELETE_NOTIFICATION)
                            .deleteChat(result);
                } catch (Exception e) {
                    log.warn("chatDeleteNotification fail to send message. " + e.getMessage(), e);
                }
            });
            return null;
        });
    }

    /**
     * Always returns a response carrying the request and session ids; result stays unset when no
     * project is mapped to the request id. requireNonNull fails the future when the
     * REQUEST_TO_PROJECT map itself is absent.
     */
    @Override
    public CompletableFuture<TestAgentGetMavenConfigResponse> getMavenConfig(TestAgentGetMavenConfigRequest request) {
        return CompletableFuture.supplyAsync(() -> {
            Project activeProject = Objects.requireNonNull(
                ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).get(request.getRequestId());

            TestAgentGetMavenConfigResponse response = new TestAgentGetMavenConfigResponse();
            response.setRequestId(request.getRequestId());
            response.setSessionId(request.getSessionId());
            if (activeProject != null) {
                MavenConfigResult result = MavenConfigUtils.getProjectMavenConfig(activeProject);
                response.setResult(result);
            }
            log.info("getMavenConfig: " + JSON.toJSONString(response));
            return response;
        });
    }

    @Override
    public CompletableFuture<TestAgentGetJavaHomeResponse> getJavaHome(TestAgentGetJavaHomeRequest request) {
        return CompletableFuture.supplyAsync(() -> {
            Project activeProject = Objects.requireNonNull(
                    ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).get(
                    request.getRequestId());

            TestAgentGetJavaHomeResponse testAgentGetJavaHomeResponse = new TestAgentGetJavaHomeResponse();
            testAgentGetJavaHomeResponse.setRequestId(request.getRequestId());
            testAgentGetJavaHomeResponse.setSessionId(request.getSessionId());

            if (activeProject != null) {
                ProjectRootManager projectRootManager = ProjectRootManager.getInstance(activeProject);
                Sdk projectSdk = projectRootManager.getProjectSdk();
                // A Java home is reported only when the project SDK is a Java SDK; any other SDK,
                // or none, leaves the result unset.
                if (projectSdk != null && projectSdk.getSdkType() instanceof JavaSdk) {
                    JavaHomeResult javaHomeResult = new JavaHomeResult();
                    javaHomeResult.setJavaHome(projectSdk.getHomePath());
                    testAgentGetJavaHomeResponse.setResult(javaHomeResult);
                }
            }
            log.info("testAgentGetJavaHomeResponse" + testAgentGetJavaHomeResponse);
            return testAgentGetJavaHomeResponse;
        });
    }

    /**
     * Returns null when no project is mapped to the request id. Otherwise it fills in a flat
     * classpath for the whole project and a per-module map.
     */
    @Override
    public CompletableFuture<TestAgentGetClassPathResponse> getJavaClassPath(TestAgentGetClassPathRequest request) {
        return CompletableFuture.supplyAsync(() -> {
            Project activeProject = Objects.requireNonNull(
                    ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).get(
                    request.getRequestId());
            TestAgentGetClassPathResponse testAgentClassPathResponse = new TestAgentGetClassPathResponse();
            if (Objects.isNull(activeProject)) {
                log.warn("test agent getClassPath invalid active project.");
                return null;
            }
            String modulesClassPath = getModulesClassPath(activeProject);
            Map<String, String> moduleClasspath = getModuleClassPathMap(activeProject);
            testAgentClassPathResponse.setClassPath(modulesClassPath);
            testAgentClassPathResponse.setModuleClassPath(moduleClasspath);
            return testAgentClassPathResponse;
        });
    }

    /**
     * Returns null when no project is mapped; otherwise the active Maven profiles come from
     * MavenConfigUtils.
     */
    @Override
    public CompletableFuture<TestAgentGetMavenProfileResponse> getMavenProfiles(TestAgentGetMavenProfileRequest request) {
        return CompletableFuture.supplyAsync(() -> {
            Project activeProject = Objects.requireNonNull(
                    ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).get(
                    request.getRequestId());
            TestAgentGetMavenProfileResponse response = new TestAgentGetMavenProfileResponse();
            if (Objects.isNull(activeProject)) {
                log.warn("test agent getMavenProfiles invalid active project.");
                return null;
            }
            response.setActiveProfiles(MavenConfigUtils.getMavenActiveProfiles(activeProject));
            return response;
        });
    }

    /**
     * Runs in a read action. It first appends the compiler output path of each module, in module
     * order, skipping modules without an extension or an output path. It then appends every
     * library class root reached through the project's order entries recursively. Parts are joined
     * with File.pathSeparator.
     */
    private String getModulesClassPath(Project project) {
        return ReadAction.compute(() -> {
            final StringBuilder classpath = new StringBuilder();
            final Module[] modules = ModuleManager.getInstance(project).getModules();
            for (Module module : modules) {
                final CompilerModuleExtension extension = CompilerModuleExtension.getInstance(module);
                if (extension != null) {
                    final VirtualFile outputPath = extension.getCompilerOutputPath();
                    if (outputPath != null) {
                        // The separator is added only once something has been written, so the
                        // string never starts with a separator.
                        if (classpath.length() > 0) {
                            classpath.append(File.pathSeparator);
                        }
                        classpath.append(outputPath.getPath());
                    }
                }
            }
            OrderEnumerator.orderEntries(project).recursively()
                    .forEachLibrary(library -> {
                        final VirtualFile[] files = library.getFiles(OrderRootType.CLASSES);
                        for (VirtualFile file : files) {
                            if (classpath.length() > 0) {
                                classpath.append(File.pathSeparator);
                            }
                            String path = file.getPath();
                            // Jar roots end in "!/", which is stripped so the classpath holds the
                            // file path. For example, "/libs/a.jar!/" becomes "/libs/a.jar".
                            if (path.endsWith("!/")) {
                                path = path.substring(0, path.length() - 2);
                            }
                            classpath.append(path);
                        }
                        // Returning true keeps forEachLibrary going, so every library is visited.
                        return true;
                    });
            return classpath.toString();
        });
    }

    /**
     * Runs in a read action and maps each module's first content root, as a canonical path, to a
     * classpath of all its class roots. Modules without content roots are left out, and when two
     * modules share a first content root, the later one overwrites the earlier.
     */
    private Map<String, String> getModuleClassPathMap(Project project) {
        return ReadAction.compute(() -> {
            final Module[] modules = ModuleManager.getInstance(project).getModules();
            Map<String, String> moduleClasspath = new HashMap<>(modules.length);
            for (Module module : modules) {
                final StringBuilder classpath = new StringBuilder();
                final VirtualFile[] roots = ModuleRootManager.getInstance(module)
                    .orderEntries().classes().getRoots();
                for (VirtualFile root : roots) {
                    if (classpath.length() > 0) {
                        classpath.append(File.pathSeparator);
                    }
                    // Uses the same "!/" stripping as getModulesClassPath, but on canonical paths,
                    // so the per-module entries point at jar files rather than jar roots.
                    String path = root.getCanonicalPath();
                    if (path.endsWith("!/")) {
                        path = path.substring(0, path.length() - 2);
                    }
                    classpath.append(path);
                }
                final VirtualFile[] contentRoots = ModuleRootManager.getInstance(module)
                    .getContentRoots();
                if (contentRoots.length > 0) {
                    moduleClasspath.put(contentRoots[0].getCanonicalPath(), classpath.toString());
                }
            }
            return moduleClasspath;
        });
    }

    @Override
    public CompletableFuture<Void> refreshModels(Map<String, List<ChatModelItem>> modelList) {
        // ModelService is refreshed on the pool thread first, so listeners notified on the Swing
        // thread read the new model list.
        return CompletableFuture.supplyAsync(() -> {
            ModelService.getInstance().refreshModel(modelList);
            SwingUtilities.invokeLater(() -> {
                Project[] projects = ProjectManager.getInstance().getOpenProjects();
                for (Project project : projects) {
                    // Projects still in the open list but already closing are skipped by the
                    // isOpen check.
                    if (project.isOpen()) {
                        log.info("refresh model list for project:" + project.getName());
                        project.getMessageBus().syncPublisher(ChatModelListRefreshNotifier.CHAT_MODEL_LIST_REFRESH_NOTIFICATION)
                            .refreshModel(modelList);
                    }
                }
            });

            return null;
        });
    }

    @Override
    public CompletableFuture<Void> nextEditAction(InlineEditActionMessage message) {
        log.info("receive newNes nextEditAction result, message=" + message);
        return CompletableFuture.supplyAsync(() -> {
            // Attaches this instance's project to the message before queuing it, so
            // InlineEditActionProcessor knows which project the edit belongs to.
            message.setProject(project);
            InlineEditActionProcessor.INSTANCE.offerMessage(message);
            return null;
        });
    }

    /**
     * Finds the project in three steps: the REQUEST_TO_PROJECT entry for the request id, then the
     * active project, and otherwise a normally completed ToolInvokeResponse.failed. The tool
     * itself runs on the common pool.
     */
    @Override
    public CompletableFuture<ToolInvokeResponse> toolInvoke(ToolInvokeRequest request) {
        if (request == null) {
            return failed(new Exception("toolInvokeRequest is null."));
        }
        log.debug("toolInvoke request=" + JSONObject.toJSONString(request));
        Map<String, Project> map = ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT);
        if (map != null) {
            Project activeProject = map.get(request.getRequestId());
            if (activeProject != null) {
                request.setProject(activeProject);
            }
        }
        if (request.getProject() == null) {
            // invokeAndWait blocks the calling thread until the event thread has read the active
            // project, so the fallback is settled before the check below.
            ApplicationManager.getApplication().invokeAndWait(() -> {
                log.warn("toolInvoke requestId=" + request.getRequestId() + " active project is null.");
                Project activeProject = ProjectUtils.getActiveProject();
                if (activeProject != null) {
                    request.setProject(activeProject);
                }
            });
        }
        if(request.getProject() == null) {
            return CompletableFuture.completedFuture(
                    ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), "get project by requestId is null"));
        }
        ToolInvokeProcessor toolInvokeProcessor = new ToolInvokeProcessor(request.getProject(), request);
        return CompletableFuture.supplyAsync(toolInvokeProcessor::invokeTool);
    }


    @Override
    public CompletableFuture<Void> toolCallSync(final ToolCallSyncResult result) {
        // The path lookup only decides whether the event is kept; the event goes to
        // ChatToolEventProcessor on the Swing thread without the project found here.
        return CompletableFuture.supplyAsync(() -> {
            SwingUtilities.invokeLater(() -> {
                if (null == result || null == result.getProjectPath()) {
                    log.warn("Invalid toolCallSync: " + result);
                    return;
                }
                log.debug("toolCallSync result=" + JSONObject.toJSONString(result));
                Project project = ProjectUtils.getProjectByPath(result.getProjectPath());
                if (project == null) {
                    log.warn("toolCallSync project is null, projectPath=" + result.getProjectPath());
                    return;
                }
                try {
                    ChatToolEventProcessor.INSTANCE.offerEvent(result);
                } catch (Exception e) {
                    log.warn("fail to send tool call message. " + e.getMessage(), e);
                }
            });
            return null;
        });
    }

    @Override
    public CompletableFuture<Void> chatCodeChangeApplyFinished(final ChatCodeChangeApplyResult result) {
        // Unlike the other sync handlers, this one publishes from the pool thread, so the
        // apply-finish listeners run off the Swing thread.
        return CompletableFuture.supplyAsync(() -> {
            if (null == result || null == result.getProjectPath()) {
                log.warn("Invalid code change apply result: " + result);
                return null;
            }
            log.debug("chatCodeChangeApplyFinished result=" + JSONObject.toJSONString(result));
            Project project = ProjectUtils.getProjectByPath(result.getProjectPath());
            if (project == null) {
                log.warn("chatCodeChangeApplyFinished project is null, projectPath=" + result.getProjectPath());
                return null;
            }
            try {
                project.getMessageBus()
                    .syncPublisher(ChatCodeChangeApplyFinishNotifier.CHAT_CODE_CHANGE_APPLY_NOTIFICATION)
                    .applyFinishNotify(result);
            } catch (Exception e) {
                log.warn("chatCodeChangeApplyFinishedNotification fail to send message. " + e.getMessage(), e);
            }
            return null;
        });
    }

    @Override
    public CompletableFuture<Void> chatPublishNotice(final ChatNoticeRequest request) {
        // Publishes on this instance's project bus from the pool thread, whichever project the
        // notice concerns.
        return CompletableFuture.supplyAsync(() -> {
            if (null == request) {
                log.warn("Invalid chat notice request: null");
                return null;
            }
            log.debug("chatPublishNotice request=" + JSONObject.toJSONString(request));
            try {
                project.getMessageBus().syncPublisher(ChatPublishNotifier.CHAT_PUBLISH_NOTIFIER_NOTIFICATION).publishNotice(request);
            } catch (Exception e) {
                log.warn("ChatPublishNotifier fail to send message. " + e.getMessage(), e);
            }
            return null;
        });
    }

    @Override
    public CompletableFuture<Void> sessionTitleUpdate(SessionTitleRequest request) {
        // The request is ignored, and the future completes at once with null.
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public CompletableFuture<Void> chatNotification(ChatNotificationRequest request) {
        if(request == null){
            // A null request fails the future; otherwise ChatNotificationProcessor handles it on
            // the common pool, and its return value completes the future.
            return failed(new Exception("chatNotification is null."));
        }
        return CompletableFuture.supplyAsync(() ->
            ChatNotificationProcessor.INSTANCE.processNotification(request)
        );
    }

    @Override
    public CompletableFuture<Void> textDocumentEditPredictAction(CompletionEditPredictActionRequest request) {
        if (null == request) {
            return failed(new Exception("Invalid text document edit predict action request: null"));
        }
        log.info("receive newNes editPredictAction result, requestId=" + request.getRequestId() + ", success=" + request.getSuccess());
        // Only an explicit Boolean.TRUE success is processed; a false or null success fails the
        // future with the request in the message.
        if (!Boolean.TRUE.equals(request.getSuccess())) {
            log.warn("invalid textDocumentEditPredictAction request: " + request);
            return failed(new Exception("invalid textDocumentEditPredictAction request: " + request));
        }
        return CompletableFuture.supplyAsync(() -> CompletionEditPredictActionProcessor.INSTANCE.process(request));
    }
}
