/*
 * Receives the language server's requests and notifications on the IDE side and routes each one to
 * the matching processor, service or message-bus topic. Most handlers check their input, then hand
 * work to a CompletableFuture on the common pool. Where UI state is touched they post again to the
 * Swing event thread, so the returned future usually completes once the work is queued rather than
 * when it has run. The project for a call comes from the application-wide request-id-to-project
 * map, from a path in the payload, or from whichever project is active. Inline completion results
 * are matched against the latest request held on the active editor, and a small static queue
 * remembers request ids found stale. The test-agent handlers read build, SDK, Maven and classpath
 * data from the project model.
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
import com.tordenix.intellij.qoder.core.lsp.model.params.ChatQueueParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.ChatStartParams;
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
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModelClassResult;
import com.tordenix.intellij.qoder.editor.cache.CompletionCacheManager;
import com.tordenix.intellij.qoder.editor.cache.CompletionRequestManager;
import com.tordenix.intellij.qoder.editor.model.InlayCompletionRequest;
import com.tordenix.intellij.qoder.linguist.model.CandidateWithPsi;
import com.tordenix.intellij.qoder.linguist.model.ItemBase;
import com.tordenix.intellij.qoder.linguist.processor.AvailableListProcessor;
import com.tordenix.intellij.qoder.linguist.processor.CandidateAnalyzeProcessor;
import com.tordenix.intellij.qoder.linguist.processor.IsInheritsProcessor;
import com.tordenix.intellij.qoder.linguist.processor.ListVariablesProcessor;
import com.tordenix.intellij.qoder.linguist.psi.model.resolved.CosyPsiVariable;
import com.tordenix.intellij.qoder.linguist.reference.ReferenceResolver;
import com.tordenix.intellij.cosy.service.ErrorCodeTextService;
import com.tordenix.intellij.qoder.service.FeatureService;
import com.tordenix.intellij.qoder.service.ModelService;
import com.tordenix.intellij.qoder.service.UserAuthService;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.qoder.ui.notifications.GrantAuthorNotification;
import com.tordenix.intellij.qoder.ui.notifications.IssueReportNotification;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.topic.AuthLoginNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.ChatCodeChangeApplyFinishNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.ChatDeleteNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.ChatModelClassNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.ChatModelListRefreshNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.ChatPublishNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.ChatQueuedNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.ExperimentalFeaturesRefreshNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.GenerateStateUpdateNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.SnapshotSyncNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.WorkspaceFileAddedNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.WorkspaceFileModifiedNotifier;
import com.tordenix.intellij.cosy.update.PluginDiskInstaller;
import com.tordenix.intellij.qoder.util.ActionUtil;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.ImageUploadUtil;
import com.tordenix.intellij.qoder.util.LoginUtil;
import com.tordenix.intellij.qoder.util.MavenConfigUtils;
import com.tordenix.intellij.qoder.util.ProjectUtils;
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
 * Holds no per-call state beyond the project field; the only mutable shared state is the static
 * invalid-request queue, which every instance of this class shares.
 */
public class LanguageClientImpl implements LanguageClient {

    private static final Logger log = Logger.getInstance(LanguageClientImpl.class);

    /**
     * Ids of completion results that arrived when there was no target request in the editor or a
     * newer request had replaced them; a later result with the same id is dropped without touching
     * the UI. It is concurrent because collectCompletionResult reads it on the calling thread
     * while the Swing task writes it. Its size is held near MAX_INVALID_SIZE by polling the oldest
     * id after each offer.
     */
    private static ConcurrentLinkedQueue<String> invalidRequestQueue = new ConcurrentLinkedQueue<>();

    /**
     * Returned by queryReference when a missing project, dumb mode or a missing selected editor
     * prevents a lookup: an empty location list and a false flag, as one shared instance.
     */
    private static CodeReferenceResult DEFAULT_REFERENCE_FAIL_RESULT = new CodeReferenceResult(new ArrayList<>(), false);

    private static CodeReferenceResult DEFAULT_REFERENCE_SUCCESS_RESULT = new CodeReferenceResult(new ArrayList<>(), false);

    /**
     * Cap for invalidRequestQueue. Each offer is followed by a size check, so with 20 ids queued a
     * 21st offer makes the size 21 > 20 and the oldest id is polled, leaving 20.
     */
    private static final int MAX_INVALID_SIZE = 20;

    /**
     * Key in the NotificationErrorParams extra map that holds the organization name shown for code
     * "601"; a missing key or null value gives an empty name.
     */
    private static final String EXPIRE_ORG_NAME_KEY = "expireOrganizationName";
    /**
     * Project this client was constructed with. Only nextEditAction and chatPublishNotice use it;
     * the other handlers resolve a project on each call.
     */
    Project project;

    public LanguageClientImpl(Project project) {
        this.project = project;
    }

    @Override
    public void telemetryEvent(Object object) {

    }

    @Override
    public void publishDiagnostics(PublishDiagnosticsParams diagnostics) {

    }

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
        log.info(message.getMessage());
    }

    @Override
    public CompletableFuture<List<ItemBase>> showAvailableList(TextDocumentPositionParams params) {
        // Bad input is rejected through a failed future rather than a thrown exception, so the
        // server gets an error reply. The processor is built here on the calling thread and only
        // its lookup runs on the common pool.
        if (params == null || params.getTextDocument().getUri() == null || params.getPosition() == null) {
            return failed(new LspInputInvalidException(String.format("Get available list input params %s invalid", params)));
        }
        AvailableListProcessor availableListProcessor = new AvailableListProcessor(params.getTextDocument().getUri(), params.getPosition());
        return CompletableFuture.supplyAsync(() -> availableListProcessor.getAvailableList());
    }

    @Override
    public CompletableFuture<List<CandidateWithPsi>> analyzeCandidate(CandidateAnalyzeParams params) {
        // A null or empty candidate list is rejected as well, so analyze never runs with nothing
        // to check.
        if (params == null || CollectionUtils.isEmpty(params.getCandidates()) || params.getTextDocument().getUri() == null || params.getPosition() == null) {
            return failed(new LspInputInvalidException(String.format("Candidate analyze params %s invalid", params)));
        }
        CandidateAnalyzeProcessor candidateAnalyzeProcessor = new CandidateAnalyzeProcessor(params.getCandidates(), params.getTextDocument().getUri(), params.getPosition());
        return CompletableFuture.supplyAsync(() -> candidateAnalyzeProcessor.analyze());
    }

    @Override
    public CompletableFuture<List<CosyPsiVariable>> listVariables(TextDocumentPositionParams params) {
        if (params == null || params.getTextDocument().getUri() == null || params.getPosition() == null) {
            return failed(new LspInputInvalidException(String.format("List variables params %s invalid", params)));
        }
        ListVariablesProcessor listVariablesProcessor = new ListVariablesProcessor(params.getTextDocument().getUri(), params.getPosition());
        return CompletableFuture.supplyAsync(() -> listVariablesProcessor.list());
    }

    @Override
    public CompletableFuture<List<Boolean>> isInherits(InheritClassAnalyzeParams params) {
        // classPairs is only checked for null; an empty list passes through to the processor.
        if (params == null || params.getTextDocument().getUri() == null || params.getPosition() == null || params.getClassPairs() == null) {
            return failed(new LspInputInvalidException(String.format("Is inherits params %s invalid", params)));
        }
        IsInheritsProcessor isInheritsProcessor = new IsInheritsProcessor(params.getClassPairs(), params.getTextDocument().getUri(), params.getPosition());
        return CompletableFuture.supplyAsync(() -> isInheritsProcessor.check());
    }

    @Override
    public CompletableFuture<Boolean> answer(ChatAnswerParams chatAnswerParams) {
        if (chatAnswerParams == null) {
            return failed(new Exception("chatAnswerParams is null."));
        }

        // The processor captures the params on the calling thread; updateAnswer runs on the common
        // pool and its Boolean becomes the reply.
        ChatAnswerProcessor chatAnswerProcessor = new ChatAnswerProcessor(chatAnswerParams);
        log.debug("Answering. sessionId=" + chatAnswerParams.getSessionId() + ", requestId=" + chatAnswerParams.getRequestId());
        return CompletableFuture.supplyAsync(chatAnswerProcessor::updateAnswer);
    }

    @Override
    public CompletableFuture<Boolean> chatThinking(ChatThinkingParams chatThinkingParams) {
        if (chatThinkingParams == null) {
            return failed(new Exception("chatThinkingParams is null."));
        }

        ChatThinkingProcessor chatThinkingProcessor = new ChatThinkingProcessor(chatThinkingParams);
        log.debug("Thinking. sessionId=" + chatThinkingParams.getSessionId() + ", requestId=" + chatThinkingParams.getRequestId() + " step:" + chatThinkingParams.getStep());
        return CompletableFuture.supplyAsync(chatThinkingProcessor::updateThinking);
    }

    @Override
    public CompletableFuture<Boolean> processStepCallback(ChatProcessStepCallbackParams chatProcessStepCallbackParams) {
        // The full payload is logged as JSON at info level before the null check, so even a null
        // callback leaves a record.
        log.info("processStepCallback: " + JSON.toJSONString(chatProcessStepCallbackParams));
        if (chatProcessStepCallbackParams == null) {
            return failed(new Exception("chatProcessStepCallbackParams is null."));
        }

        ChatProcessStepCallbackParamsProcessor chatProcessStepCallbackParamsProcessor = new ChatProcessStepCallbackParamsProcessor(chatProcessStepCallbackParams);
        log.debug("Process step callback. sessionId=" + chatProcessStepCallbackParams.getSessionId() + ", requestId=" + chatProcessStepCallbackParams.getRequestId());
        return CompletableFuture.supplyAsync(chatProcessStepCallbackParamsProcessor::updateProcessStep);
    }

    @Override
    public CompletableFuture<Boolean> finish(ChatFinishParams chatFinishParams) {
        if (chatFinishParams == null) {
            return failed(new Exception("chatAnswerParams is null."));
        }
        log.info("Ask finish. sessionId=" + chatFinishParams.getSessionId() + " requestId=" + chatFinishParams.getRequestId());
        // The finish event for this request id is offered to the tool-event processor
        // synchronously, so it is queued before the asynchronous finish step is even submitted.
        ChatToolEventProcessor.INSTANCE.offerRequestFinishEvent(chatFinishParams.getRequestId());
        ChatFinishProcessor chatFinishProcessor = new ChatFinishProcessor(chatFinishParams);
        return CompletableFuture.supplyAsync(chatFinishProcessor::finish);
    }

    @Override
    public CompletableFuture<Boolean> chatQueue(ChatQueueParams chatQueueParams) {
        if (chatQueueParams == null) {
            return failed(new Exception("chatQueueParams is null."));
        }
        // The returned future completes with true as soon as the UI task is posted; a missing
        // project or a publishing error is only logged and never changes the reply.
        return CompletableFuture.supplyAsync(() -> {
            SwingUtilities.invokeLater(() -> {
                // Prefers the project recorded for this request id and falls back to the active
                // project, so a request started from a background project still reaches that
                // project's message bus when the map has it.
                Project activeProject = getProjectByRequestId(chatQueueParams.getRequestId());
                if (activeProject == null) {
                    activeProject = ProjectUtils.getActiveProject();
                }
                if (activeProject == null) {
                    log.warn("chatQueue project is null");
                    return;
                }
                try {
                    log.info("Chat queued. sessionId=" + chatQueueParams.getSessionId() + " requestId=" + chatQueueParams.getRequestId() + " waitTime=" + chatQueueParams.getWaitTime() + " queueCount=" + chatQueueParams.getQueueCount());
                    activeProject.getMessageBus().syncPublisher(ChatQueuedNotifier.CHAT_QUEUED_NOTIFIER).showQueuedInfo(chatQueueParams);
                } catch (Exception e) {
                    log.warn("fail to send chat queue message.", e);
                }
            });
            return true;
        });
    }

    @Override
    public CompletableFuture<Boolean> chatStart(ChatStartParams chatStartParams) {
        if (chatStartParams == null) {
            return failed(new Exception("chatStartParams is null."));
        }

        return CompletableFuture.supplyAsync(() -> {
            SwingUtilities.invokeLater(() -> {
                // Same project lookup and fallback as in chatQueue.
                Project activeProject = getProjectByRequestId(chatStartParams.getRequestId());
                if (activeProject == null) {
                    activeProject = ProjectUtils.getActiveProject();
                }
                if (activeProject == null) {
                    log.warn("chatStart project is null");
                    return;
                }
                try {
                    log.info("Chat start after queue. sessionId=" + chatStartParams.getSessionId() + " requestId=" + chatStartParams.getRequestId());
                    // A fresh ChatQueueParams with isQueued false is published on the same topic
                    // chatQueue uses, so its listeners receive a not-queued state for this
                    // request; waitTime and queueCount stay unset.
                    ChatQueueParams recoveredQueueParams = new ChatQueueParams();
                    recoveredQueueParams.setRequestId(chatStartParams.getRequestId());
                    recoveredQueueParams.setSessionId(chatStartParams.getSessionId());
                    recoveredQueueParams.setSessionType(chatStartParams.getSessionType());
                    recoveredQueueParams.setIsQueued(false);
                    activeProject.getMessageBus().syncPublisher(ChatQueuedNotifier.CHAT_QUEUED_NOTIFIER).showQueuedInfo(recoveredQueueParams);
                } catch (Exception e) {
                    log.warn("fail to send chat start message.", e);
                }
            });
            return true;
        });
    }

    /**
     * Reads the request-id-to-project map stored as application user data. Returns null when the
     * map was never set or the id is not in it, and the callers then fall back to the active
     * project.
     */
    private Project getProjectByRequestId(String requestId) {
        Map<String, Project> requestProjectMap = ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT);
        if (requestProjectMap == null) {
            return null;
        }
        return requestProjectMap.get(requestId);
    }

    @Override
    public CompletableFuture<Boolean> filterTimeout(ChatFilterTimeoutParams chatFilterTimeoutParams) {
        if (chatFilterTimeoutParams == null) {
            return failed(new Exception("chatFilterTimeoutParams is null."));
        }

        log.info("Filter timeout. sessionId=" + chatFilterTimeoutParams.getSessionId() + "requestId=" + chatFilterTimeoutParams.getRequestId());
        ChatFilterTimeoutProcessor chatFilterTimeoutProcessor = new ChatFilterTimeoutProcessor(chatFilterTimeoutParams);
        return CompletableFuture.supplyAsync(chatFilterTimeoutProcessor::timeout);
    }

    /**
     * Builds a future already completed exceptionally with the given error; handlers return it for
     * bad input so the failure travels back through the future instead of being thrown on the
     * calling thread.
     */
    public static <R> CompletableFuture<R> failed(Throwable error) {
        CompletableFuture<R> future = new CompletableFuture<>();
        future.completeExceptionally(error);
        return future;
    }

    @Override
    public CompletableFuture<Boolean> collectCompletionResult(CompletionItem completionItem) {
        // Both ids stay null unless the item's data is a Gson JsonObject carrying RequestId and
        // CacheId.
        String requestId = null;
        String cacheRequestId = null;
        if (completionItem.getData() instanceof JsonObject) {
            JsonObject jsonObject = (JsonObject) completionItem.getData();
            JsonElement el = jsonObject.get("RequestId");
            if (el != null) {
                requestId = el.getAsString();
            }
            JsonElement cacheIdEl = jsonObject.get("CacheId");
            if (cacheIdEl != null) {
                cacheRequestId = cacheIdEl.getAsString();
            }
            JsonElement finishedEl = jsonObject.get("finished");
            // A finished result is cached under its request before the stale-id check, so a result
            // that is ignored just below is still recorded in the completion cache.
            if (finishedEl != null && finishedEl.getAsBoolean() && StringUtils.isNotBlank(requestId)) {
                recordCompletionCache(requestId, completionItem);
            }
            log.info("receive request result " + requestId + " cacheId:" + cacheRequestId);
            // Linear scan of the small queue; a hit replies true at once and the Swing thread is
            // never involved.
            if (StringUtils.isNotBlank(requestId)) {
                for (String id : invalidRequestQueue) {
                    if (id.equals(requestId)) {
                        log.info("ignore invalid request " + requestId);
                        return CompletableFuture.completedFuture(true);
                    }
                }
            }
        }
        // Copied into a final local so the Swing lambda can capture it.
        String finalRequestId = requestId;
        // All matching against the editor's request runs on the Swing thread, where the
        // latest-request keys are read.
        SwingUtilities.invokeLater(() -> {
            log.debug("run swing request result " + finalRequestId);
            InlayCompletionRequest req = getInlayCompletionRequest();
            // With no target request the id is remembered as invalid, so a repeat of the same
            // result is dropped early next time.
            if (req == null) {
                log.warn("invalid request in editor");
                if (finalRequestId != null) {
                    invalidRequestQueue.offer(finalRequestId);
                }
                if (invalidRequestQueue.size() > MAX_INVALID_SIZE) {
                    invalidRequestQueue.poll();
                }
                return;
            }
            if (req.isCanceled()) {
                log.warn(req.getParams().getRequestId() + " request has canceled");
                return;
            }
            // A null id skips this comparison, so a result without a RequestId is delivered to
            // whatever request is latest. A differing id means a newer request has replaced this
            // one: with latest request B and a result for A, A is queued as invalid and the item
            // is discarded.
            if (finalRequestId != null && !req.getParams().getRequestId().equals(finalRequestId)) {
                log.debug("ignore request id:" + finalRequestId);
                invalidRequestQueue.offer(finalRequestId);
                if (invalidRequestQueue.size() > MAX_INVALID_SIZE) {
                    invalidRequestQueue.poll();
                }
                return;
            }
            // onComplete follows the single onCollect, so each delivered result finishes its
            // collector after one item.
            req.getCollector().onCollect(completionItem);
            req.getCollector().onComplete();
        });
        // false is returned before the Swing task runs; only the early stale-id path above replies
        // true.
        return CompletableFuture.completedFuture(false);
    }

    /**
     * Looks the request up by id in the request manager rather than through the editor, so a
     * result can be cached even after the editor has moved on; an unknown id caches nothing.
     */
    private void recordCompletionCache(String requestId, CompletionItem completionItem) {
        InlayCompletionRequest req = CompletionRequestManager.getInstance().getRequest(requestId);
        if (req != null) {
            log.debug("add completion cache result for request " + requestId);
            CompletionCacheManager.getInstance().add(req, completionItem);
        }
    }

    /**
     * Prefers the latest request stored on the active editor, then the one stored on the active
     * project; returns null when neither holder exists or the chosen one has no request.
     */
    private InlayCompletionRequest getInlayCompletionRequest() {
        InlayCompletionRequest req = null;
        Editor editor = EditorUtil.getActiveEditor();
        if (editor == null) {
            log.warn("Cannot get active editor, try get by project");
            Project project = ProjectUtils.getActiveProject();
            if (project != null) {
                req = CosyCacheKeys.KEY_COMPLETION_LATEST_PROJECT_REQUEST.get(project);
            }
        } else {
            req = CosyCacheKeys.KEY_COMPLETION_LATEST_REQUEST.get(editor);
        }
        return req;
    }

    @Override
    public CompletableFuture<Void> authReport(AuthStatus authStatus) {
        log.info("consuming auth report:" + authStatus);
        // Login state is set and login listeners notified on the calling thread before the future
        // is made; only the auth service's UI update goes to the Swing thread, and the future
        // completes once that update is posted.
        LoginUtil.setLoginResult(authStatus);
        LoginUtil.notifyAuthLogin();
        return CompletableFuture.runAsync(() -> SwingUtilities.invokeLater(() -> UserAuthService.getInstance().authReport(authStatus)));
    }

    /**
     * 这里是用户配置的专属域名变更通知
     */
    @Override
    public CompletableFuture<Void> changeEndpointConfig(GlobalEndpointConfig endpointConfig) {
        // Null-ness is captured once so the log line and the posted task agree on it.
        boolean emptyConfig = null == endpointConfig;
        log.info("JetBrains changeEndpointConfig:" + (emptyConfig ? "null" : endpointConfig.getEndpoint()));
        return CompletableFuture.runAsync(() -> SwingUtilities.invokeLater(() -> {
            Project activeProject = ProjectUtils.getActiveProject();
            // With no active project nothing changes, the persistent setting included, because the
            // setting update sits inside this check. A null config clears the dedicated domain to
            // an empty string and stores null under KEY_ENDPOINT_CONFIG for that project.
            if (activeProject != null) {
                CosySetting cosySetting = CosyPersistentSetting.getInstance().getState();
                if (cosySetting != null) {
                    // 自定义域名有更新则用通知过来的配置替换原有值
                    cosySetting.setDedicatedDomainUrl(emptyConfig ? "" : endpointConfig.getEndpoint());
                }
                CosyCacheKeys.KEY_ENDPOINT_CONFIG.set(activeProject, endpointConfig);
            }
        }));
    }

    /**
     * 这里主要是把全局的配置缓存下来
     */
    @Override
    public CompletableFuture<Void> changeGlobalConfig(GlobalConfig globalConfig) {
        // The config is cached only on the project active when the Swing task runs; other open
        // projects keep their earlier value, and with no active project the config is dropped.
        return CompletableFuture.runAsync(() -> SwingUtilities.invokeLater(() -> {
            Project activeProject = ProjectUtils.getActiveProject();
            if (activeProject != null) {
                CosyCacheKeys.KEY_GLOBAL_CONFIG.set(activeProject, globalConfig);
            }
        }));
    }

    @Override
    public void publishExperimental(PublishExperimentalParams experimental) {
        // A null payload or null feature list is ignored. Features go into FeatureService at once
        // on the calling thread; only the refresh signal passes through the Swing thread, and it
        // reaches the active project alone.
        if (experimental != null && experimental.getFeatures() != null) {
            FeatureService.getInstance().updateFeatures(experimental.getFeatures());
            SwingUtilities.invokeLater(() -> {
                Project project = ProjectUtils.getActiveProject();
                if (null == project) {
                    log.warn("invalid active project for publishExperimental");
                    return;
                }
                project.getMessageBus().syncPublisher(ExperimentalFeaturesRefreshNotifier.CHAT_MODE_DEFAULT_REFRESH_NOTIFICATION).refresh();
            });
        }
    }

    @Override
    public CompletableFuture<Void> updateReady(UpdateMessage updateMessage) {
        log.info("consuming update ready:" + updateMessage);
        // 下载完升级包，触发安装升级包
        return CompletableFuture.runAsync(() -> {
            // The existence check runs on the pool thread, away from the Swing thread; a missing
            // file ends the call with only a warning.
            File file = new File(updateMessage.getFilePath());
            if (!file.exists()) {
                log.warn("update file not exist:" + updateMessage.getFilePath());
                return;
            }
            SwingUtilities.invokeLater(() -> {
                Project activeProject = ProjectUtils.getActiveProject();
                // Installing needs a project; with none active the downloaded file is left in
                // place and only a warning is logged.
                if (activeProject != null) {
                    PluginDiskInstaller.installFromDisk(activeProject, file);
                } else {
                    log.warn("invalid active project");
                }
            });
        });
    }

    @Override
    public CompletableFuture<Boolean> commitMsgAnswer(GenerateCommitMsgAnswerParams generateCommitMsgAnswerParams) {
        // The registered action is looked up by id and cast on the calling thread, so answer
        // chunks and the later finish call both go to the same action instance.
        CosyCommitMessageGenerationAction commitMessageGenerationAction = (CosyCommitMessageGenerationAction) ActionManager.getInstance().getAction(ActionUtil.getActionId("TriggerCosyCommitMessageGenerationAction"));
        log.debug("commitMsgAnswer answering. requestId=" + generateCommitMsgAnswerParams.getRequestId());
        return CompletableFuture.supplyAsync(() -> commitMessageGenerationAction.updateAnswer(generateCommitMsgAnswerParams));
    }

    @Override
    public CompletableFuture<Boolean> commitMsgFinish(GenerateCommitMsgFinishParams generateCommitMsgFinishParams) {
        // Resolved the same way as in commitMsgAnswer, so the finish reaches the instance that
        // received the answers.
        CosyCommitMessageGenerationAction commitMessageGenerationAction = (CosyCommitMessageGenerationAction) ActionManager.getInstance().getAction(ActionUtil.getActionId("TriggerCosyCommitMessageGenerationAction"));
        return CompletableFuture.supplyAsync(() -> commitMessageGenerationAction.finishAnswer(generateCommitMsgFinishParams));
    }

    @Override
    public CompletableFuture<Boolean> notificationError(NotificationErrorParams notificationErrorParams) {
        // The reply is true in every case, null params included, and is sent before the Swing task
        // decides whether anything is shown.
        if (notificationErrorParams != null) {
            ApplicationManager.getApplication().invokeLater(() -> {
                Project project = ProjectUtils.getActiveProject();
                if (project == null) {
                    return;
                }
                // Dispatch is by exact string match on the code. Each branch shows at most one
                // notification on the active project, and a blank looked-up text shows nothing.
                String code = notificationErrorParams.getCode();
                // Code "111" needs the current auth status for the user and organization names in
                // the fallback text; with no status nothing is shown. ErrorCodeTextService may
                // replace the fallback with its own text for this code.
                if ("111".equals(code)) {
                    AuthStatus status = LoginUtil.getAuthStatus(project);
                    if (status == null) {
                        return;
                    }
                    String fallback = String.format(CosyBundle.message("message.chat.answer.org.order.expired"), status.getName(), status.getOrgName());
                    String text = ErrorCodeTextService.getErrorText(code, fallback);
                    if (StringUtils.isNotBlank(text)) {
                        NotificationFactory.showWarnNotification(project, text);
                    }
                } else if ("601".equals(code)) {
                    // 如果当前租户下没有该版本订单，则主动提示切租户
                    AuthStatus status = LoginUtil.getAuthStatus(project);
                    if (status == null) {
                        return;
                    }
                    // The organization name comes from the extra map, not the auth status, and is
                    // empty when extra, the key or its value is missing. This branch shows its
                    // notification without consulting ErrorCodeTextService.
                    String expiredOrgName = "";
                    Map<String, Object> extra = notificationErrorParams.getExtra();
                    if (extra != null && extra.containsKey(EXPIRE_ORG_NAME_KEY)) {
                        expiredOrgName = extra.get(EXPIRE_ORG_NAME_KEY) == null ? "" : (String) extra.get(EXPIRE_ORG_NAME_KEY);
                    }
                    String message = String.format(CosyBundle.message("message.switch.identity.hint"), status.getName(), expiredOrgName);
                    GrantAuthorNotification.notifySwitchIdentityDirectly(project, message);
                } else if ("pop_data_policy_sign".equals(code)) {
                    // These two codes carry no text; each opens its own dedicated notification.
                    GrantAuthorNotification.notifyNeedSignImprovementDirectly(project);
                } else if ("pop_report_crash".equals(code)) {
                    IssueReportNotification.notify(project);
                } else if ("110".equals(code)) {
                    // From here to the final else each code uses a fixed bundle message as
                    // fallback, which ErrorCodeTextService may override per code.
                    String fallback = CosyBundle.message("message.inlay.completion.reach.limit.error");
                    String text = ErrorCodeTextService.getErrorText(code, fallback);
                    if (StringUtils.isNotBlank(text)) {
                        NotificationFactory.showWarnNotification(project, text);
                    }
                } else if ("apply_unknown_error".equals(code)) {
                    String fallback = CosyBundle.message("message.error.workspace.file.apply.unknown");
                    String text = ErrorCodeTextService.getErrorText(code, fallback);
                    if (StringUtils.isNotBlank(text)) {
                        NotificationFactory.showWarnNotification(project, text);
                    }
                } else if ("generating_timeout_error".equals(code)) {
                    String fallback = CosyBundle.message("message.error.workspace.file.generate.timeout");
                    String text = ErrorCodeTextService.getErrorText(code, fallback);
                    if (StringUtils.isNotBlank(text)) {
                        NotificationFactory.showWarnNotification(project, text);
                    }
                } else if ("apply_timeout_error".equals(code)) {
                    String fallback = CosyBundle.message("message.error.workspace.file.apply.timeout");
                    String text = ErrorCodeTextService.getErrorText(code, fallback);
                    if (StringUtils.isNotBlank(text)) {
                        NotificationFactory.showWarnNotification(project, text);
                    }
                } else if ("apply_unsupported_error".equals(code)) {
                    String fallback = CosyBundle.message("message.error.workspace.file.apply.unsupported");
                    String text = ErrorCodeTextService.getErrorText(code, fallback);
                    if (StringUtils.isNotBlank(text)) {
                        NotificationFactory.showWarnNotification(project, text);
                    }
                } else {
                    // Unknown codes have no fallback, so a notification appears only when
                    // ErrorCodeTextService holds text for the code.
                    String text = ErrorCodeTextService.getErrorTextOrNull(code);
                    if (StringUtils.isNotBlank(text)) {
                        NotificationFactory.showWarnNotification(project, text);
                    }
                }
            });
        }
        return CompletableFuture.completedFuture(true);
    }

    @Override
    public CompletableFuture<CodeReferenceResult> queryReference(QueryReferenceParams params) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // The project is found by the workspace path in the params, not by request id or
                // focus.
                Project project = ProjectUtils.getProjectByPath(params.getWorkspace());
                if (project == null) {
                    log.warn("invalid project for querying reference");
                    return DEFAULT_REFERENCE_FAIL_RESULT;
                }
                // In dumb mode the indexes are unavailable, so resolution is skipped and the fail
                // result returned.
                if (DumbService.isDumb(project)) {
                    return DEFAULT_REFERENCE_FAIL_RESULT;
                }
                // Resolution works from that project's selected editor; without one the fail
                // result is returned.
                Editor editor = EditorUtil.getSelectedEditorSafely(project);
                if (editor == null) {
                    log.warn("invalid editor for querying reference");
                    return DEFAULT_REFERENCE_FAIL_RESULT;
                }
                long startTime = System.currentTimeMillis();
                CodeReferenceResult result = ReferenceResolver.resolveDeclaration(editor, params);
                log.debug("query reference cost:" + (System.currentTimeMillis() - startTime));
                return result;
            } catch (Throwable e) {
                log.warn("query reference error", e);
                return DEFAULT_REFERENCE_SUCCESS_RESULT;
            }
        });
    }

    @Override
    public CompletableFuture<Boolean> pushCustomCommand(CustomCommandGetResult customCommandGetResult) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                log.debug("extension/register param is " + customCommandGetResult);
                // A null result replies false; otherwise the reply is true once the update is
                // posted, whatever the posted update later does.
                if (customCommandGetResult == null) {
                    log.warn("get custom command result is null");
                    return false;
                }
                // The active project is read inside a read action on the Swing thread and passed
                // along with the commands to the prompt update.
                SwingUtilities.invokeLater(() -> SuggestPromptUtil.updateCustomSuggestPrompt(ReadAction.compute(ProjectUtils::getActiveProject), customCommandGetResult));
            } catch (Exception e) {
                log.warn("get custom command result error", e);
            }
            return true;
        });
    }

    @Override
    public CompletableFuture<Void> networkRecover(NetworkRecoverParams params) {
        // Replies null at once; the auth refresh and its notification run later on the Swing
        // thread.
        return CompletableFuture.supplyAsync(() -> {
            SwingUtilities.invokeLater(() -> {
                Project project = ProjectUtils.getActiveProject();
                if (project == null) {
                    log.warn("networkRecover invalid active project");
                    return;
                }
                try {
                    // A fresh auth status is fetched from the active project's language service,
                    // cached application-wide under KEY_AUTH_STATUS, then published on the login
                    // topic; if fetching throws, neither the cache nor the listeners are updated.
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

    @Override
    public CompletableFuture<Void> doFiltering(DoFilteringParams params) {
        return CompletableFuture.supplyAsync(() -> {
            SwingUtilities.invokeLater(() -> {
                Project project = ProjectUtils.getActiveProject();
                if (project == null) {
                    log.warn("doFiltering invalid active project");
                    return;
                }
                // The params are not read; the call only publishes the localized filtering label
                // to the active project's generate-state topic.
                project.getMessageBus().syncPublisher(GenerateStateUpdateNotifier.GENERATE_STATE_UPDATE_NOTIFICATION).updateGenerateState(CosyBundle.message("chat.answer.btn.filtering"));
            });
            return null;
        });
    }

    @Override
    public CompletableFuture<Void> uploadResultNotification(UploadImageCallBackResult result) {
        log.debug("uploadResultNotification result=" + JSON.toJSONString(result));
        return CompletableFuture.supplyAsync(() -> {
            // A null result or a blank request id ends the task with nothing stored.
            if (result == null) {
                log.debug("uploadResultNotification result is null");
                return null;
            }
            String requestId = UploadImageCallBackResult.getRequestId(result);
            if (StringUtils.isBlank(requestId)) {
                log.debug("uploadResultNotification result.requestId is blank");
                return null;
            }
            log.debug("uploadResultNotification requestId=" + requestId + ",result=" + JSON.toJSONString(result));
            // The result is stored under its request id before the notify for that id is called.
            ImageUploadUtil.setImageUploadResult(requestId, result);
            ImageUploadUtil.notifyImageUpload(requestId);
            return null;
        });
    }

    @Override
    public CompletableFuture<TestAgentBuildProjectResponse> buildProject(TestAgentBuildProjectRequest buildRequest) {
        return CompletableFuture.supplyAsync(() -> {
            // Objects.requireNonNull fails the future with a NullPointerException when the request
            // map was never set; an unknown request id instead completes it with null.
            Project activeProject = Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).get(buildRequest.getRequestId());
            TestAgentBuildProjectResponse response = new TestAgentBuildProjectResponse();
            response.setSessionId(buildRequest.getSessionId());
            if (activeProject == null) {
                log.warn("Build invalid active project.");
                return null;
            }
            // All modules are built through the project task manager; the promise callbacks record
            // the outcome and release the latch.
            Promise<ProjectTaskManager.Result> buildResult = ProjectTaskManager.getInstance(activeProject)
                    .buildAllModules();
            // Carries the outcome from the callback thread to the waiting pool thread; it starts
            // false, so a build that never reports counts as a failure.
            AtomicReference<Boolean> retBuildResult = new AtomicReference<>(false);
            CountDownLatch countDownLatch = new CountDownLatch(1);
            buildResult.onSuccess(result -> {
                        // An aborted build, a build with errors, or a project disposed in the
                        // meantime all count as failure.
                        if (result.isAborted() || result.hasErrors() || activeProject.isDisposed()) {
                            retBuildResult.set(false);
                        } else {
                            retBuildResult.set(true);
                        }
                        countDownLatch.countDown();
                    })
                    .onError(result -> {
                        retBuildResult.set(false);
                        countDownLatch.countDown();
                    });
            try {
                // The pool thread waits at most five minutes. On timeout the flag is still false,
                // so the response reports failure; an interrupt makes the future fail with a
                // RuntimeException.
                countDownLatch.await(5, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            response.setSuccessful(retBuildResult.get());
            return response;
        });
    }

    @Override
    public CompletableFuture<Void> syncAllSnapshots(SnapshotSyncAllResult result) {
        return CompletableFuture.supplyAsync(() -> {
            SwingUtilities.invokeLater(() -> {
                // Validation runs on the Swing thread, so a bad payload still yields a normal null
                // reply and only a warning.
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
                    // Exceptions from listeners are caught and logged so they do not escape into
                    // the Swing thread.
                    project.getMessageBus().syncPublisher(SnapshotSyncNotifier.SNAPSHOT_SYNC_NOTIFICATION).syncSnapshot(result);
                } catch (Exception e) {
                    log.warn("fail to send message. " + e.getMessage(), e);
                }
            });
            return null;
        });
    }

    @Override
    public CompletableFuture<Void> syncWorkspaceFile(WorkspaceFileSyncResult response) {
        return CompletableFuture.supplyAsync(() -> {
            SwingUtilities.invokeLater(() -> {
                // The payload needs a working-space file and a project path, and the project is
                // found by that path.
                if (null == response || null == response.getWorkingSpaceFile() || null == response.getProjectPath()) {
                    log.warn("Invalid WorkspaceFileSyncResult: " + response);
                    return;
                }

                Project project = ProjectUtils.getProjectByPath(response.getProjectPath());
                if (project == null) {
                    log.warn("syncWorkspaceFile project is null," + "projectPath=" + response.getProjectPath());
                    return;
                }

                log.info("syncWorkspaceFile: "
                        + " type: " + response.getType()
                        + ". id: " + response.getWorkingSpaceFile().getId()
                        + ". fileId: " + response.getWorkingSpaceFile().getFileId()
                        + ". snapShotId: " + response.getWorkingSpaceFile().getSnapshotId()
                        + ". status: " + response.getWorkingSpaceFile().getStatus()
                        + ". message: " + response.getWorkingSpaceFile().getMessage()
                );
                try {
                    // The type selects the action: the ADD and MODIFIED ids go to their own
                    // topics, while "FRUSH" only refreshes the file on disk; any other type is
                    // logged and nothing else happens.
                    if (AIDevFileChangedTypeEnum.ADD.getId().equals(response.getType())) {
                        project.getMessageBus().syncPublisher(WorkspaceFileAddedNotifier.WORKSPACE_FILE_ADDED_NOTIFICATION).syncWorkspaceFileAdded(response);
                    } else if (AIDevFileChangedTypeEnum.MODIFIED.getId().equals(response.getType())) {
                        project.getMessageBus().syncPublisher(WorkspaceFileModifiedNotifier.WORKSPACE_FILE_MODIFIED_NOTIFICATION).syncWorkspaceFileModified(response);
                    } else if ("FRUSH".equals(response.getType())) {
                        // For this type the file id is used as a local file path. The refresh is
                        // scheduled on the write thread, and markDirtyAndRefresh runs
                        // synchronously and recursively without reloading children, so the virtual
                        // file system picks up changes made outside the IDE.
                        ApplicationManager.getApplication().invokeLaterOnWriteThread(() -> {
                            LocalFileSystem localFileSystem = LocalFileSystem.getInstance();
                            VirtualFile targetFile = localFileSystem.refreshAndFindFileByPath(response.getWorkingSpaceFile().getFileId());
                            if (null != targetFile && targetFile.isValid()) {
                                VfsUtil.markDirtyAndRefresh(false, true, false, new VirtualFile[]{targetFile});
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

    @Override
    public CompletableFuture<Void> chatDeleteNotification(ChatDeleteResult result) {
        return CompletableFuture.supplyAsync(() -> {
            SwingUtilities.invokeLater(() -> {
                // Both request id and session id must be non-blank; the event then goes to the
                // active project, not to one looked up by id.
                if (null == result || StringUtils.isBlank(result.getRequestId()) || StringUtils.isBlank(result.getSessionId())) {
                    log.warn("Invalid chatDeleteNotification: " + result);
                    return;
                }
                Project project = ProjectUtils.getActiveProject();
                if (project == null) {
                    log.warn("chatDeleteNotification invalid active project" + result);
                    return;
                }
                try {
                    project.getMessageBus().syncPublisher(ChatDeleteNotifier.CHAT_DELETE_NOTIFICATION).deleteChat(result);
                } catch (Exception e) {
                    log.warn("chatDeleteNotification fail to send message. " + e.getMessage(), e);
                }
            });
            return null;
        });
    }

    @Override
    public CompletableFuture<TestAgentGetMavenConfigResponse> getMavenConfig(TestAgentGetMavenConfigRequest request) {
        return CompletableFuture.supplyAsync(() -> {
            // The response carries the request and session ids, and the Maven config is added only
            // when the request id maps to a project. As in buildProject, a missing request map
            // fails the future with a NullPointerException.
            Project activeProject = Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).get(request.getRequestId());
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
            Project activeProject = Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).get(request.getRequestId());
            TestAgentGetJavaHomeResponse testAgentGetJavaHomeResponse = new TestAgentGetJavaHomeResponse();
            testAgentGetJavaHomeResponse.setRequestId(request.getRequestId());
            testAgentGetJavaHomeResponse.setSessionId(request.getSessionId());
            if (activeProject != null) {
                ProjectRootManager projectRootManager = ProjectRootManager.getInstance(activeProject);
                Sdk projectSdk = projectRootManager.getProjectSdk();
                // A Java home is reported only when the project SDK exists and is a Java SDK;
                // otherwise the result stays unset.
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

    @Override
    public CompletableFuture<TestAgentGetClassPathResponse> getJavaClassPath(TestAgentGetClassPathRequest request) {
        return CompletableFuture.supplyAsync(() -> {
            Project activeProject = Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).get(request.getRequestId());
            TestAgentGetClassPathResponse testAgentClassPathResponse = new TestAgentGetClassPathResponse();
            // An unknown request id completes the future with null rather than an empty response.
            if (Objects.isNull(activeProject)) {
                log.warn("test agent getClassPath invalid active project.");
                return null;
            }
            // Two views are sent: one flat classpath for the whole project and a per-module map
            // keyed by content root.
            String modulesClassPath = getModulesClassPath(activeProject);
            Map<String, String> moduleClasspath = getModuleClassPathMap(activeProject);
            testAgentClassPathResponse.setClassPath(modulesClassPath);
            testAgentClassPathResponse.setModuleClassPath(moduleClasspath);
            return testAgentClassPathResponse;
        });
    }

    @Override
    public CompletableFuture<TestAgentGetMavenProfileResponse> getMavenProfiles(TestAgentGetMavenProfileRequest request) {
        return CompletableFuture.supplyAsync(() -> {
            Project activeProject = Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).get(request.getRequestId());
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
     * Runs under a read action because it reads the module and library model from a pool thread.
     * Compiler output directories of the modules come first, then every library CLASSES root
     * reached recursively from the project's order entries, all joined with File.pathSeparator.
     */
    private String getModulesClassPath(Project project) {
        return ReadAction.compute(() -> {
            StringBuilder classpath = new StringBuilder();
            Module[] modules = ModuleManager.getInstance(project).getModules();
            for (Module module : modules) {
                CompilerModuleExtension extension = CompilerModuleExtension.getInstance(module);
                if (extension != null) {
                    VirtualFile outputPath = extension.getCompilerOutputPath();
                    if (outputPath != null) {
                        // The separator is added only when something is already present, so the
                        // string never starts with one; modules without the extension or an output
                        // path add nothing.
                        if (classpath.length() > 0) {
                            classpath.append(File.pathSeparator);
                        }
                        classpath.append(outputPath.getPath());
                    }
                }
            }

            // 添加所有库的路径
            OrderEnumerator.orderEntries(project).recursively().forEachLibrary(library -> {
                for (VirtualFile file : library.getFiles(OrderRootType.CLASSES)) {
                    if (classpath.length() > 0) {
                        classpath.append(File.pathSeparator);
                    }
                    String path = file.getPath();
                    // 移除 "!/" 后缀
                    if (path.endsWith("!/")) {
                        path = path.substring(0, path.length() - 2);
                    }
                    classpath.append(path);
                }
                // Returning true tells forEachLibrary to go on to the next library.
                return true;
            });

            return classpath.toString();
        });
    }

    /**
     * For each module the classes roots of its order entries are joined into one string and stored
     * under the canonical path of its first content root. Modules without content roots are left
     * out, and when two modules share a first content root the later module's entry replaces the
     * earlier one.
     */
    private Map<String, String> getModuleClassPathMap(Project project) {
        return ReadAction.compute(() -> {
            Module[] modules = ModuleManager.getInstance(project).getModules();
            Map<String, String> moduleClasspath = new HashMap<>(modules.length);
            for (Module module : modules) {
                StringBuilder classpath = new StringBuilder();
                // 获取模块依赖的类路径根
                VirtualFile[] roots = ModuleRootManager.getInstance(module).orderEntries().classes().getRoots();
                for (VirtualFile root : roots) {
                    if (classpath.length() > 0) {
                        classpath.append(File.pathSeparator);
                    }
                    String path = root.getCanonicalPath();
                    // 移除 "!/" 后缀
                    if (path.endsWith("!/")) {
                        path = path.substring(0, path.length() - 2);
                    }
                    classpath.append(path);
                }
                VirtualFile[] contentRoots = ModuleRootManager.getInstance(module).getContentRoots();
                if (contentRoots.length > 0) {
                    moduleClasspath.put(contentRoots[0].getCanonicalPath(), classpath.toString());
                }
            }
            return moduleClasspath;
        });
    }

    @Override
    public CompletableFuture<Void> refreshModels(Map<String, List<ChatModelItem>> modelList) {
        return CompletableFuture.supplyAsync(() -> {
            // The model service is updated on the pool thread before any listener is told, so the
            // service already holds the new list when the Swing-thread notifications go out.
            ModelService.getInstance().refreshModel(modelList);
            SwingUtilities.invokeLater(() -> {
                // Open projects are read when the Swing task runs, and each one still open is
                // notified, not only the active one.
                Project[] projects = ProjectManager.getInstance().getOpenProjects();
                for (Project project : projects) {
                    if (project.isOpen()) {
                        log.info("refresh model list for project:" + project.getName());
                        project.getMessageBus().syncPublisher(ChatModelListRefreshNotifier.CHAT_MODEL_LIST_REFRESH_NOTIFICATION).refreshModel(modelList);
                    }
                }
            });
            return null;
        });
    }

    @Override
    public CompletableFuture<Void> refreshModelClasses(Map<String, List<ChatModelClassResult>> modelClasses) {
        return CompletableFuture.supplyAsync(() -> {
            // A null or empty map is ignored and no project is notified.
            if (modelClasses == null || modelClasses.isEmpty()) {
                return null;
            }
            SwingUtilities.invokeLater(() -> {
                Project[] projects = ProjectManager.getInstance().getOpenProjects();
                for (Project project : projects) {
                    // Projects closing at that moment are skipped.
                    if (!project.isOpen()) {
                        continue;
                    }
                    project.getMessageBus().syncPublisher(ChatModelClassNotifier.CHAT_MODEL_CLASS_NOTIFIER).refreshModelClasses(modelClasses);
                }
            });
            return null;
        });
    }

    @Override
    public CompletableFuture<Void> nextEditAction(InlineEditActionMessage message) {
        log.info("receive newNes nextEditAction result, message=" + message);
        return CompletableFuture.supplyAsync(() -> {
            // The message is stamped with this client's own project, not one looked up by request
            // id, before it is queued for the inline-edit processor.
            message.setProject(project);
            InlineEditActionProcessor.INSTANCE.offerMessage(message);
            return null;
        });
    }

    @Override
    public CompletableFuture<ToolInvokeResponse> toolInvoke(ToolInvokeRequest request) {
        if (request == null) {
            return failed(new Exception("toolInvokeRequest is null."));
        }
        log.debug("toolInvoke request=" + JSONObject.toJSONString(request));

        // Project resolution order: the request-id map first, then the active project.
        Map<String, Project> map = ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT);
        if (null != map) {
            Project activeProject = map.get(request.getRequestId());
            if (null != activeProject) {
                request.setProject(activeProject);
            }
        }
        if (null == request.getProject()) {
            // This fallback blocks the calling thread until the Swing thread has read the active
            // project.
            ApplicationManager.getApplication().invokeAndWait(() -> {
                log.warn("toolInvoke requestId=" + request.getRequestId() + " active project is null.");
                Project activeProject = ProjectUtils.getActiveProject();
                if (null != activeProject) {
                    request.setProject(activeProject);
                }
            });
        }

        // 如果仍然为null，返回失败结果
        if (null == request.getProject()) {
            // With no project found the reply is a normally completed future holding a failed
            // ToolInvokeResponse for this tool call id and name, not an exceptional future.
            return CompletableFuture.completedFuture(
                    ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), "get project by requestId is null")
            );
        }
        // The tool runs on the common pool with the resolved project.
        ToolInvokeProcessor toolInvokeProcessor = new ToolInvokeProcessor(request.getProject(), request);
        return CompletableFuture.supplyAsync(toolInvokeProcessor::invokeTool);
    }

    @Override
    public CompletableFuture<Void> toolCallSync(ToolCallSyncResult result) {
        return CompletableFuture.supplyAsync(() -> {
            SwingUtilities.invokeLater(() -> {
                if (null == result || null == result.getProjectPath()) {
                    log.warn("Invalid toolCallSync: " + result);
                    return;
                }
                log.debug("toolCallSync result=" + JSONObject.toJSONString(result));
                // The project lookup only validates the path; the event is offered to the shared
                // tool-event processor without the project.
                Project project = ProjectUtils.getProjectByPath(result.getProjectPath());
                if (project == null) {
                    log.warn("toolCallSync project is null," + " projectPath=" + result.getProjectPath());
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
    public CompletableFuture<Void> chatCodeChangeApplyFinished(ChatCodeChangeApplyResult result) {
        // Unlike most notifications here, this one publishes from the pool thread directly,
        // without switching to the Swing thread.
        return CompletableFuture.supplyAsync(() -> {
            if (null == result || null == result.getProjectPath()) {
                log.warn("Invalid code change apply result: " + result);
                return null;
            }
            log.debug("chatCodeChangeApplyFinished result=" + JSONObject.toJSONString(result));
            Project project = ProjectUtils.getProjectByPath(result.getProjectPath());
            if (project == null) {
                log.warn("chatCodeChangeApplyFinished project is null," + " projectPath=" + result.getProjectPath());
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
    public CompletableFuture<Void> chatPublishNotice(ChatNoticeRequest request) {

        // Publishes to this client's own project on the pool thread; listener errors are logged
        // and the reply is still null.
        return CompletableFuture.supplyAsync(() -> {
            if (null == request) {
                log.warn("Invalid chat notice request: " + "null");
                return null;
            }
            log.debug("chatPublishNotice request=" + JSONObject.toJSONString(request));
            try {
                project.getMessageBus()
                        .syncPublisher(ChatPublishNotifier.CHAT_PUBLISH_NOTIFIER_NOTIFICATION)
                        .publishNotice(request);
            } catch (Exception e) {
                log.warn("ChatPublishNotifier fail to send message. " + e.getMessage(), e);
            }
            return null;
        });
    }

    @Override
    public CompletableFuture<Void> sessionTitleUpdate(SessionTitleRequest request) {
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public CompletableFuture<Void> chatNotification(ChatNotificationRequest request) {

        if (request == null) {
            return failed(new Exception("chatNotification is null."));
        }

        // ChatNotificationProcessor's result becomes the future's value.
        return CompletableFuture.supplyAsync(() -> ChatNotificationProcessor.INSTANCE.processNotification(request));
    }

    @Override
    public CompletableFuture<Void> textDocumentEditPredictAction(CompletionEditPredictActionRequest request) {
        if (null == request) {
            return failed(new Exception("Invalid text document edit predict action request: null"));
        }
        log.info("receive newNes editPredictAction result, requestId=" + request.getRequestId() + ", success=" + request.getSuccess());
        // Only an explicit Boolean.TRUE success proceeds; false or null fails the future with the
        // request in its message, and the processor never sees it.
        if (!Boolean.TRUE.equals(request.getSuccess())) {
            log.warn("invalid textDocumentEditPredictAction request: " + request);
            return failed(new Exception("invalid textDocumentEditPredictAction request: " + request));
        }
        return CompletableFuture.supplyAsync(
                () -> CompletionEditPredictActionProcessor.INSTANCE.process(request));
    }
}
