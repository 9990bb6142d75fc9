/*
 * Wraps the LanguageServer proxy held by a LanguageConnectClient and turns each asynchronous
 * request into a blocking call on the caller's thread. Every method looks up the server again
 * through getServer and picks the service group the request belongs to, such as auth, feedback,
 * snapshot, working-space file or tool call. It then routes the returned future through get, which
 * waits for the given milliseconds or for DEFAULT_TIMEOUT. A few methods send without waiting, and
 * answers the server leaves loosely typed are reshaped by convert. The inline completion debouncer
 * lives and dies with this object.
 */
package com.tordenix.intellij.qoder.core.lsp;

import com.tordenix.intellij.qoder.chat.model.BadFeedbackParam;
import com.tordenix.intellij.qoder.chat.model.ChatAskParam;
import com.tordenix.intellij.qoder.chat.model.ChatCodeChangeApplyParam;
import com.tordenix.intellij.qoder.chat.model.ChatLikeParam;
import com.tordenix.intellij.qoder.chat.model.ChatNoticeRequest;
import com.tordenix.intellij.qoder.chat.model.ChatQuotaRemindRequest;
import com.tordenix.intellij.qoder.chat.model.ChatReplyRequestParam;
import com.tordenix.intellij.qoder.chat.model.ChatStopParam;
import com.tordenix.intellij.qoder.chat.model.ChatSystemEventParam;
import com.tordenix.intellij.qoder.chat.model.ReportDiagnosisLogParam;
import com.tordenix.intellij.qoder.chat.model.StepProcessConfirmParam;
import com.tordenix.intellij.qoder.chat.model.StopSessionParam;
import com.tordenix.intellij.qoder.chat.model.result.ChatAskResult;
import com.tordenix.intellij.qoder.chat.model.result.ChatCodeChangeApplyResult;
import com.tordenix.intellij.qoder.chat.model.result.ChatLikeResult;
import com.tordenix.intellij.qoder.chat.model.result.ChatReplyListResult;
import com.tordenix.intellij.qoder.chat.model.result.ChatSystemEventResult;
import com.tordenix.intellij.qoder.chat.model.result.ReportDiagnosisLogResult;
import com.tordenix.intellij.qoder.chat.model.result.StepProcessConfirmResult;
import com.tordenix.intellij.qoder.core.lsp.model.AuthGrantInfoResult;
import com.tordenix.intellij.qoder.core.lsp.model.LanguageServer;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.core.lsp.model.model.BaseResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModelClassResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModelItem;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatSession;
import com.tordenix.intellij.qoder.core.lsp.model.model.FeedbackResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.GlobalCommandAllowListConfig;
import com.tordenix.intellij.qoder.core.lsp.model.model.GlobalConfig;
import com.tordenix.intellij.qoder.core.lsp.model.model.GlobalMcpAutoRunConfig;
import com.tordenix.intellij.qoder.core.lsp.model.model.GlobalWebToolsAutoExecuteConfig;
import com.tordenix.intellij.qoder.core.lsp.model.model.ListCurrentSessionResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.ListSnapshotsResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.ListWorkingSpaceFileResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.OperateCommonResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.RecommendResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.UpdateWorkingSpaceFileContentRequest;
import com.tordenix.intellij.qoder.core.lsp.model.model.WorkingSpaceFileContent;
import com.tordenix.intellij.qoder.core.lsp.model.model.WorkingSpaceFileParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.ChangeUserSettingParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.ChatModelClassRequest;
import com.tordenix.intellij.qoder.core.lsp.model.params.ComboBoxItem;
import com.tordenix.intellij.qoder.core.lsp.model.params.DelChatSessionParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.GetChatSessionParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.GetComboBoxItemParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.GetGrantInfosParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.KnowledgeBaseParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.KnowledgeBaseResult;
import com.tordenix.intellij.qoder.core.lsp.model.params.ListChatHistoryParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.ListSnapshotsBySessionParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.ListWorkingSpaceFileBySnapshotParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.SearchParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.SnapshotOperateParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.SwitchAccountParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.UploadImageParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.WorkingSpaceFileOperateParams;
import com.tordenix.intellij.qoder.core.lsp.model.tool.GetSessionToolCallRequest;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ListToolCallInfoResponse;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallApproveRequest;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallSyncResult;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeResponse;
import com.tordenix.intellij.qoder.search.asyn.Debouncer;
import com.tordenix.intellij.qoder.ui.search.track.ReportStatistic;
import com.tordenix.intellij.cosy.core.lsp.model.params.GetProfileUrlParams;
import com.tordenix.intellij.cosy.chat.model.result.PromptEnhanceResult;
import com.tordenix.intellij.cosy.core.lsp.model.model.CreditUsageResult;
import com.tordenix.intellij.cosy.core.lsp.model.params.CodebaseRecommendationParams;
import com.tordenix.intellij.cosy.core.lsp.model.params.CodebaseRecommendationResult;
import com.tordenix.intellij.cosy.core.lsp.model.params.DelChatRecordParams;
import com.tordenix.intellij.cosy.core.lsp.params.CheckByokConfigParam;
import com.tordenix.intellij.cosy.core.lsp.params.ContextCompactParams;
import com.tordenix.intellij.cosy.core.lsp.result.ByokConfigResult;
import com.tordenix.intellij.cosy.core.lsp.result.CheckByokConfigResult;
import com.tordenix.intellij.cosy.core.lsp.result.ContextCompactResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.UserPlanResult;
import com.google.gson.Gson;
import com.intellij.openapi.diagnostic.Logger;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * One project's connection to the language server. Each call sends a request and waits for its
 * answer up to the given time; a failure, a timeout or a closed connection is logged and gives
 * null (or false, or an empty list), so callers only check the result.
 */
public class LanguageWebSocketService {
    private static final Logger LOG = Logger.getInstance(LanguageWebSocketService.class);

    /**
     * Wait in milliseconds, 10 s, for the calls whose signature takes no timeout.
     */
    private static final long DEFAULT_TIMEOUT = 10_000L;

    /**
     * Used only by convert to reshape untyped answers.
     */
    private static final Gson GSON = new Gson();

    /**
     * Owns the session; this class never opens it and only queries or closes it.
     */
    private final LanguageConnectClient connectClient;

    /**
     * Created once per service and never replaced; cancelInlayCompletion and close both shut down
     * this same instance, which is also the one getInlayCompletionDebouncer hands out.
     */
    private final Debouncer inlayCompletionDebouncer = new Debouncer();

    public LanguageWebSocketService(LanguageConnectClient connectClient) {
        // The client is expected to be connected already; Cosy.connect calls connect on it before
        // building this service.
        this.connectClient = connectClient;
    }

    public LanguageServer getServer() {
        // Looked up on every call rather than cached, so each request goes to whatever server the
        // client holds at that moment.
        return connectClient.getServer();
    }

    public boolean isSessionOpen() {
        // Cosy treats false here as not running and starts a new server.
        return connectClient.isSessionOpen();
    }

    public void close() {
        // The debouncer is shut down first, and then the session is closed through the client.
        inlayCompletionDebouncer.shutdown();
        connectClient.closeSession();
    }

    public Debouncer getInlayCompletionDebouncer() {
        return inlayCompletionDebouncer;
    }

    /**
     * Drops the completion request still waiting in the debouncer.
     */
    public void cancelInlayCompletion() {
        inlayCompletionDebouncer.shutdown();
    }

    public void updateConfig(ChangeUserSettingParams params) {
        // Sends without waiting for or checking any answer, unlike the calls routed through get.
        getServer().updateSetting(params);
    }

    public AuthStatus authStatus(long timeout) {
        // Null on failure or timeout; Cosy.connect then leaves the login state as it was.
        return get(getServer().getAuthService().status(), timeout);
    }

    public AuthGrantInfoResult getGrantInfoResult(GetGrantInfosParams params, long timeout) {
        return get(getServer().getAuthService().grantInfosWrap(params), timeout);
    }

    public BaseResult switchAccount(SwitchAccountParams params, long timeout) {
        return get(getServer().getAuthService().switchAccount(params), timeout);
    }

    public RecommendResult search(SearchParams params, long timeout) {
        // The caller chooses the wait; null means no usable answer within it.
        return get(getServer().search(params), timeout);
    }

    public ChatAskResult chatAsk(ChatAskParam params, long timeout) {
        return get(getServer().chatAsk(params), timeout);
    }

    /**
     * Calls that return void still block for up to DEFAULT_TIMEOUT for the server's reply and then
     * discard it, so the caller cannot tell success from failure.
     */
    public void chatStop(ChatStopParam params) {
        get(getServer().chatStop(params), DEFAULT_TIMEOUT);
    }

    public ChatLikeResult chatLike(ChatLikeParam params, long timeout) {
        return get(getServer().chatLike(params), timeout);
    }

    public ChatReplyListResult chatReplyRequest(ChatReplyRequestParam params, long timeout) {
        return get(getServer().chatReplyRequest(params), timeout);
    }

    public ChatSystemEventResult chatSystemEvent(ChatSystemEventParam params, long timeout) {
        return get(getServer().chatSystemEvent(params), timeout);
    }

    public ChatCodeChangeApplyResult chatCodeChangeApply(ChatCodeChangeApplyParam params, long timeout) {
        return get(getServer().chatCodeChangeApply(params), timeout);
    }

    public void stopSession(StopSessionParam params) {
        get(getServer().stopSession(params), DEFAULT_TIMEOUT);
    }

    public void receiveNotice(ChatNoticeRequest request) {
        get(getServer().receiveNotice(request), DEFAULT_TIMEOUT);
    }

    public void dontRemindMeQuota(ChatQuotaRemindRequest request) {
        get(getServer().dontRemindMeQuota(request), DEFAULT_TIMEOUT);
    }

    public FeedbackResult submitFeedback(BadFeedbackParam params, long timeout) {
        // The feedback service's submit answer is untyped, so convert rebuilds it as
        // FeedbackResult; a null answer stays null.
        return convert(get(getServer().getFeedbackService().submit(params), timeout), FeedbackResult.class);
    }

    public ReportDiagnosisLogResult reportIssue(ReportDiagnosisLogParam params, long timeout) {
        return get(getServer().getSystemService().reportDiagnosisLog(params), timeout);
    }

    public StepProcessConfirmResult stepProcessConfirm(StepProcessConfirmParam params, long timeout) {
        // Also untyped on the server side, so convert rebuilds it as StepProcessConfirmResult.
        return convert(get(getServer().getTestAgentService().stepProcessConfirm(params), timeout),
                StepProcessConfirmResult.class);
    }

    public List<String> listCurrentSession(long timeout) {
        ListCurrentSessionResult result = get(getServer().getSessionService().getCurrent(), timeout);
        // Empty both when the request fails and when the server sends no id list, so callers
        // cannot tell the two apart.
        return result == null || result.getSessionIds() == null ? Collections.emptyList() : result.getSessionIds();
    }

    public List<ChatSession> listAllSessions(ListChatHistoryParams params, long timeout) {
        List<ChatSession> sessions = get(getServer().listAllSessions(params), timeout);
        // A failed request gives an empty list rather than null, so callers can iterate without
        // checking.
        return sessions == null ? Collections.emptyList() : sessions;
    }

    public ChatSession getSessionById(GetChatSessionParams params, long timeout) {
        return get(getServer().getSessionById(params), timeout);
    }

    public boolean deleteSessionById(DelChatSessionParams params) {
        // False when no server is held or the answer is null; any non-null answer counts as
        // deleted, whatever it contains. The server check comes first, so no request is sent
        // without a server.
        return getServer() != null && get(getServer().deleteSessionById(params), DEFAULT_TIMEOUT) != null;
    }

    public boolean clearAllSessions() {
        // Same rule as deleteSessionById: true for any non-null answer within 10 s.
        return getServer() != null && get(getServer().clearAllSessions(), DEFAULT_TIMEOUT) != null;
    }

    public void deleteChatById(DelChatRecordParams params) {
        get(getServer().deleteChatById(params), DEFAULT_TIMEOUT);
    }

    public PromptEnhanceResult promptEnhance(ChatAskParam params, long timeout) {
        return get(getServer().promptEnhance(params), timeout);
    }

    public ContextCompactResult contextCompact(ContextCompactParams params, long timeout) {
        return get(getServer().contextCompact(params), timeout);
    }

    public CodebaseRecommendationResult getCodebaseRecommendation(CodebaseRecommendationParams params, long timeout) {
        return get(getServer().getCodebaseRecommendation(params), timeout);
    }

    public CreditUsageResult queryCreditUsage() {
        // Fixed 10 s wait; null on failure, as for queryUserPlan below.
        return get(getServer().queryCreditUsage(), DEFAULT_TIMEOUT);
    }

    public UserPlanResult queryUserPlan() {
        return get(getServer().queryUserPlan(), DEFAULT_TIMEOUT);
    }

    public List<ComboBoxItem> loadComboBoxItems(GetComboBoxItemParams params, long timeout) {
        List<ComboBoxItem> items = get(getServer().loadComboBoxItems(params), timeout);
        return items == null ? Collections.emptyList() : items;
    }

    public KnowledgeBaseResult getKnowledgeBaseList(KnowledgeBaseParams params, long timeout) {
        return get(getServer().getKnowledgeBaseList(params), timeout);
    }

    /**
     * True when the server took the image; the uploaded url comes later through the client.
     */
    public boolean uploadImage(UploadImageParams params) {
        return get(getServer().uploadImage(params), DEFAULT_TIMEOUT) != null;
    }

    public Map<String, List<ChatModelItem>> queryModels(long timeout) {
        // Unlike the list methods, a failure gives null here rather than an empty map, so callers
        // must check for it.
        return get(getServer().queryModels(), timeout);
    }

    /**
     * The providers and models the user may configure with their own keys (BYOK).
     */
    public ByokConfigResult getByokConfig() {
        return get(getServer().getByokConfig(), DEFAULT_TIMEOUT);
    }

    public CheckByokConfigResult checkByokConfig(CheckByokConfigParam param) {
        return get(getServer().checkByokConfig(param), DEFAULT_TIMEOUT);
    }

    public List<ChatModelClassResult> queryModelClasses(String sessionType) {
        // The session type travels as the request's scene; an empty result means either a failure
        // or no classes at all.
        List<ChatModelClassResult> classes = get(getServer().queryModelClasses(
                ChatModelClassRequest.builder().scene(sessionType).build()), DEFAULT_TIMEOUT);
        return classes == null ? Collections.emptyList() : classes;
    }

    public GlobalConfig getGlobalConfig(long timeout) {
        return get(getServer().getGlobalConfig(), timeout);
    }

    public void updateGlobalWebToolsAutoExecute(GlobalWebToolsAutoExecuteConfig config, long timeout) {
        get(getServer().updateGlobalWebToolsAutoExecute(config), timeout);
    }

    public void updateGlobalMcpAutoRun(GlobalMcpAutoRunConfig config, long timeout) {
        get(getServer().updateGlobalMcpAutoRun(config), timeout);
    }

    /**
     * Two overloads share this name: this one sends a GlobalCommandAllowListConfig and the next
     * sends a whole GlobalConfig. Java picks between them by the argument's static type, so
     * passing a null needs a cast.
     */
    public void updateGlobalTerminalRunMode(GlobalCommandAllowListConfig config, long timeout) {
        get(getServer().updateGlobalTerminalRunMode(config), timeout);
    }

    /**
     * Sets how the agent's terminal commands run (the run mode of the global configuration).
     */
    public void updateGlobalTerminalRunMode(GlobalConfig config, long timeout) {
        get(getServer().updateGlobalTerminalRunMode(config), timeout);
    }

    public String getProfileUrl(GetProfileUrlParams params) {
        return get(getServer().getProfileUrl(params), DEFAULT_TIMEOUT);
    }

    public void updateProfile(GetProfileUrlParams params) {
        // Fire-and-forget like updateConfig: there is no wait and no result.
        getServer().updateProfile(params);
    }

    public void updateReport(ReportStatistic statistic) {
        // Also sent without waiting, so a failed report goes unnoticed here.
        getServer().updateReport(statistic);
    }

    /**
     * This method and operateSnapshot use the snapshot service; the five methods after them use
     * the working-space file service.
     */
    public ListSnapshotsResult listSnapshotsBySession(ListSnapshotsBySessionParams params, long timeout) {
        return get(getServer().getSnapshotService().listBySession(params), timeout);
    }

    public OperateCommonResult operateSnapshot(SnapshotOperateParams params, long timeout) {
        return get(getServer().getSnapshotService().operate(params), timeout);
    }

    public ListWorkingSpaceFileResult listWorkingSpaceFilesBySnapshot(ListWorkingSpaceFileBySnapshotParams params,
            long timeout) {
        return get(getServer().getWorkingSpaceFileService().listBySnapshot(params), timeout);
    }

    public OperateCommonResult operateWorkingSpaceFile(WorkingSpaceFileOperateParams params, long timeout) {
        return get(getServer().getWorkingSpaceFileService().operate(params), timeout);
    }

    public WorkingSpaceFileContent getLastStableContent(WorkingSpaceFileParams params, long timeout) {
        return get(getServer().getWorkingSpaceFileService().getLastStableContent(params), timeout);
    }

    public WorkingSpaceFileContent getFullContent(WorkingSpaceFileParams params, long timeout) {
        return get(getServer().getWorkingSpaceFileService().getFullContent(params), timeout);
    }

    public OperateCommonResult updateContent(UpdateWorkingSpaceFileContentRequest request, long timeout) {
        return get(getServer().getWorkingSpaceFileService().updateContent(request), timeout);
    }

    /**
     * Waits only for the server's acknowledgement and drops its content.
     */
    public void toolCallApprove(ToolCallApproveRequest request, long timeout) {
        get(getServer().getToolCallService().approve(request), timeout);
    }

    /**
     * Wraps the bare session id in a GetSessionToolCallRequest; a null response or a null list
     * both give an empty list.
     */
    public List<ToolCallSyncResult> listToolCallInfo(String sessionId, long timeout) {
        ListToolCallInfoResponse response = get(getServer().getToolCallService()
                .listToolCallInfo(new GetSessionToolCallRequest(sessionId)), timeout);
        return response == null || response.getToolResults() == null ? Collections.emptyList() : response.getToolResults();
    }

    public OperateCommonResult reportToolInvokeResult(ToolInvokeResponse response, long timeout) {
        // Sends a ToolInvokeResponse through the tool service; it is the same type the client
        // returns from tool/invoke.
        return get(getServer().getToolService().invokeResult(response), timeout);
    }

    private <T> T get(CompletableFuture<T> future, long timeout) {
        try {
            // The timeout is in milliseconds; for example, 10 000 waits at most 10 s and then
            // throws a TimeoutException, which is handled below.
            return future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that throwing the exception cleared, so code further up
            // this thread still sees it; nothing is logged in this case.
            Thread.currentThread().interrupt();
            return null;
        } catch (Exception e) {
            // Covers an ExecutionException from a failed request, a TimeoutException and a
            // CancellationException; only the message is logged, without the stack trace.
            LOG.warn("language server request failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Requests whose answer the server interface leaves untyped come back as JSON trees.
     */
    private static <T> T convert(Object value, Class<T> type) {
        // Serializes the value to a JSON tree and reads it back as the given type, so a map with a
        // key matching a field name fills that field and keys with no matching field are dropped.
        return value == null ? null : GSON.fromJson(GSON.toJsonTree(value), type);
    }
}
