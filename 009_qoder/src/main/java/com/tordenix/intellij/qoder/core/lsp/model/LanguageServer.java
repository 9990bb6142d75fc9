/*
 * Defines the client-side view of the language server, where every method here or on a delegated
 * service becomes a JSON-RPC message on one connection. Requests return a CompletableFuture that
 * completes when the server's reply arrives. Notifications return void and get no reply. The
 * getters marked @JsonDelegate are never sent themselves; lsp4j folds the annotated methods of
 * their service types into the same proxy. Under the LSP standard, initialize must be answered
 * before other traffic, and exit ends the session.
 */
package com.tordenix.intellij.qoder.core.lsp.model;

import com.tordenix.intellij.qoder.chat.model.ChatAskParam;
import com.tordenix.intellij.qoder.chat.model.ChatCodeChangeApplyParam;
import com.tordenix.intellij.qoder.chat.model.ChatLikeParam;
import com.tordenix.intellij.qoder.chat.model.ChatNoticeRequest;
import com.tordenix.intellij.qoder.chat.model.ChatQuotaRemindRequest;
import com.tordenix.intellij.qoder.chat.model.ChatReplyRequestParam;
import com.tordenix.intellij.qoder.chat.model.ChatStopParam;
import com.tordenix.intellij.qoder.chat.model.ChatSystemEventParam;
import com.tordenix.intellij.qoder.chat.model.StopSessionParam;
import com.tordenix.intellij.qoder.chat.model.result.ChatAskResult;
import com.tordenix.intellij.qoder.chat.model.result.ChatCodeChangeApplyResult;
import com.tordenix.intellij.qoder.chat.model.result.ChatLikeResult;
import com.tordenix.intellij.qoder.chat.model.result.ChatReplyListResult;
import com.tordenix.intellij.qoder.chat.model.result.ChatSystemEventResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModelClassResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModelItem;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatSession;
import com.tordenix.intellij.qoder.core.lsp.model.model.GlobalCommandAllowListConfig;
import com.tordenix.intellij.qoder.core.lsp.model.model.GlobalConfig;
import com.tordenix.intellij.qoder.core.lsp.model.model.GlobalMcpAutoRunConfig;
import com.tordenix.intellij.qoder.core.lsp.model.model.GlobalWebToolsAutoExecuteConfig;
import com.tordenix.intellij.qoder.core.lsp.model.model.InitializeResultExt;
import com.tordenix.intellij.qoder.core.lsp.model.model.PingResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.RecommendResult;
import com.tordenix.intellij.qoder.core.lsp.model.params.ChangeUserSettingParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.ChatModelClassRequest;
import com.tordenix.intellij.qoder.core.lsp.model.params.ComboBoxItem;
import com.tordenix.intellij.qoder.core.lsp.model.params.DelChatSessionParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.GetChatSessionParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.GetComboBoxItemParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.KnowledgeBaseParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.KnowledgeBaseResult;
import com.tordenix.intellij.qoder.core.lsp.model.params.ListChatHistoryParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.SearchParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.UploadImageParams;
import com.tordenix.intellij.qoder.core.lsp.model.service.AuthService;
import com.tordenix.intellij.qoder.core.lsp.model.service.CosyTextDocumentService;
import com.tordenix.intellij.qoder.core.lsp.model.service.FeedbackService;
import com.tordenix.intellij.qoder.core.lsp.model.service.LoginService;
import com.tordenix.intellij.qoder.core.lsp.model.service.SessionService;
import com.tordenix.intellij.qoder.core.lsp.model.service.SnapshotService;
import com.tordenix.intellij.qoder.core.lsp.model.service.SystemService;
import com.tordenix.intellij.qoder.core.lsp.model.service.TestAgentService;
import com.tordenix.intellij.qoder.core.lsp.model.service.ToolCallService;
import com.tordenix.intellij.qoder.core.lsp.model.service.ToolService;
import com.tordenix.intellij.qoder.core.lsp.model.service.WorkingSpaceFileService;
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
import com.tordenix.intellij.cosy.chat.command.CommandListParams;
import com.tordenix.intellij.cosy.chat.command.CommandListResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.UserPlanResult;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.jsonrpc.services.JsonDelegate;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.services.WorkspaceService;

/**
 * The language server as the plugin calls it over JSON-RPC: the LSP lifecycle and documents, the
 * grouped services, and the chat, search, model and configuration requests. lsp4j builds a remote
 * proxy of this interface; each request names its JSON-RPC method.
 */
public interface LanguageServer {

    /**
     * With no method name given, lsp4j sends this as "initialize". The reply is read into
     * InitializeResultExt rather than the plain LSP InitializeResult.
     */
    @JsonRequest
    CompletableFuture<InitializeResultExt> initialize(InitializeParams params);

    /**
     * Notification, so nothing comes back and the caller cannot tell whether the server received
     * it.
     */
    @JsonNotification
    void exit();

    /**
     * Sent as "ping"; a reply shows that the server still answers requests.
     */
    @JsonRequest
    CompletableFuture<PingResult> ping();

    /**
     * Uses CosyTextDocumentService in place of lsp4j's TextDocumentService, so its own annotated
     * requests are reachable through this proxy.
     */
    @JsonDelegate
    CosyTextDocumentService getTextDocumentService();

    /**
     * The standard lsp4j WorkspaceService, whose workspace requests share this connection.
     */
    @JsonDelegate
    WorkspaceService getWorkspaceService();

    /**
     * Calling this getter, or any delegate getter below, sends nothing; only calls on the returned
     * service go over the wire.
     */
    @JsonDelegate
    AuthService getAuthService();

    @JsonDelegate
    LoginService getLoginService();

    @JsonDelegate
    FeedbackService getFeedbackService();

    @JsonDelegate
    SessionService getSessionService();

    @JsonDelegate
    SnapshotService getSnapshotService();

    @JsonDelegate
    SystemService getSystemService();

    @JsonDelegate
    TestAgentService getTestAgentService();

    @JsonDelegate
    ToolCallService getToolCallService();

    @JsonDelegate
    ToolService getToolService();

    @JsonDelegate
    WorkingSpaceFileService getWorkingSpaceFileService();

    /**
     * Notification, unlike the config requests below: a setting change gets no acknowledgement and
     * no future to wait on.
     */
    @JsonNotification("config/updateSetting")
    void updateSetting(ChangeUserSettingParams params);

    /**
     * Reads the global configuration in one GlobalConfig object.
     */
    @JsonRequest("config/getGlobal")
    CompletableFuture<GlobalConfig> getGlobalConfig();

    /**
     * The result is typed as Object and not mapped to a model class, so callers use it only to
     * learn that the update finished or failed.
     */
    @JsonRequest("config/updateGlobalWebToolsAutoExecute")
    CompletableFuture<Object> updateGlobalWebToolsAutoExecute(GlobalWebToolsAutoExecuteConfig config);

    @JsonRequest("config/updateGlobalMcpAutoRun")
    CompletableFuture<Object> updateGlobalMcpAutoRun(GlobalMcpAutoRunConfig config);

    /**
     * Takes an untyped Object, so whatever value is passed is serialized as given, with no model
     * class to fix its shape.
     */
    @JsonRequest("config/updateGlobalTerminalRunMode")
    CompletableFuture<Object> updateGlobalTerminalRunMode(Object config);

    @JsonRequest("search/search")
    CompletableFuture<RecommendResult> search(SearchParams params);

    /**
     * ChatAskParam is also the parameter type of chat/promptEnhance, so a change to it affects
     * both requests.
     */
    @JsonRequest("chat/ask")
    CompletableFuture<ChatAskResult> chatAsk(ChatAskParam params);

    /**
     * Object result, useful only to learn that the stop request completed.
     */
    @JsonRequest("chat/stop")
    CompletableFuture<Object> chatStop(ChatStopParam params);

    @JsonRequest("chat/like")
    CompletableFuture<ChatLikeResult> chatLike(ChatLikeParam params);

    @JsonRequest("chat/replyRequest")
    CompletableFuture<ChatReplyListResult> chatReplyRequest(ChatReplyRequestParam params);

    @JsonRequest("chat/systemEvent")
    CompletableFuture<ChatSystemEventResult> chatSystemEvent(ChatSystemEventParam params);

    @JsonRequest("chat/codeChange/apply")
    CompletableFuture<ChatCodeChangeApplyResult> chatCodeChangeApply(ChatCodeChangeApplyParam params);

    /**
     * Separate from chat/stop: this one takes a StopSessionParam rather than a ChatStopParam.
     */
    @JsonRequest("chat/stopSession")
    CompletableFuture<Object> stopSession(StopSessionParam params);

    @JsonRequest("chat/receiveNotice")
    CompletableFuture<Object> receiveNotice(ChatNoticeRequest request);

    /**
     * The Java name differs from the wire name chat/quota/doNotRemindAgain, so search by the
     * string when tracing this call.
     */
    @JsonRequest("chat/quota/doNotRemindAgain")
    CompletableFuture<Object> dontRemindMeQuota(ChatQuotaRemindRequest request);

    /**
     * Returns every session as a ChatSession; chat/getSessionById below fetches a single one by
     * id.
     */
    @JsonRequest("chat/listAllSessions")
    CompletableFuture<List<ChatSession>> listAllSessions(ListChatHistoryParams params);

    @JsonRequest("chat/getSessionById")
    CompletableFuture<ChatSession> getSessionById(GetChatSessionParams params);

    @JsonRequest("chat/deleteSessionById")
    CompletableFuture<Object> deleteSessionById(DelChatSessionParams params);

    /**
     * Takes no parameters, unlike deleteSessionById, and answers with an untyped Object.
     */
    @JsonRequest("chat/clearAllSessions")
    CompletableFuture<Object> clearAllSessions();

    /**
     * Takes DelChatRecordParams, so it targets a single chat record rather than a whole session.
     */
    @JsonRequest("chat/deleteChatById")
    CompletableFuture<Object> deleteChatById(DelChatRecordParams params);

    /**
     * Reuses ChatAskParam, the chat/ask parameter type, but answers with a PromptEnhanceResult.
     */
    @JsonRequest("chat/promptEnhance")
    CompletableFuture<PromptEnhanceResult> promptEnhance(ChatAskParam params);

    @JsonRequest("chat/contextCompact")
    CompletableFuture<ContextCompactResult> contextCompact(ContextCompactParams params);

    @JsonRequest("codebase/recommendation")
    CompletableFuture<CodebaseRecommendationResult> getCodebaseRecommendation(CodebaseRecommendationParams params);

    /**
     * Sent with no params; the answer is read into a CreditUsageResult.
     */
    @JsonRequest("user/queryCreditUsage")
    CompletableFuture<CreditUsageResult> queryCreditUsage();

    @JsonRequest("user/queryUserPlan")
    CompletableFuture<UserPlanResult> queryUserPlan();

    /**
     * The Java name says load while the wire method says chat/listComboBoxItems; both name the
     * same request.
     */
    @JsonRequest("chat/listComboBoxItems")
    CompletableFuture<List<ComboBoxItem>> loadComboBoxItems(GetComboBoxItemParams params);

    @JsonRequest("kb/list")
    CompletableFuture<KnowledgeBaseResult> getKnowledgeBaseList(KnowledgeBaseParams params);

    /**
     * The result is an untyped Object, so the shape of the upload reply is not fixed here.
     */
    @JsonRequest("image/upload")
    CompletableFuture<Object> uploadImage(UploadImageParams params);

    /**
     * Answers with a map from a string key to lists of ChatModelItem, whose entries also serve as
     * popup list items.
     */
    @JsonRequest("model/queryModels")
    CompletableFuture<Map<String, List<ChatModelItem>>> queryModels();

    @JsonRequest("model/getByokConfig")
    CompletableFuture<ByokConfigResult> getByokConfig();

    @JsonRequest("model/checkByokConfig")
    CompletableFuture<CheckByokConfigResult> checkByokConfig(CheckByokConfigParam param);

    @JsonRequest("model/queryClasses")
    CompletableFuture<List<ChatModelClassResult>> queryModelClasses(ChatModelClassRequest request);

    @JsonRequest("command/list")
    CompletableFuture<CommandListResult> getCommandList(CommandListParams params);

    /**
     * Returns the URL as a bare string; the same GetProfileUrlParams type feeds the profile/update
     * notification below.
     */
    @JsonRequest("profile/getUrl")
    CompletableFuture<String> getProfileUrl(GetProfileUrlParams params);

    /**
     * Notification: no reply and no future, so the caller never sees whether the update succeeded.
     */
    @JsonNotification("profile/update")
    void updateProfile(GetProfileUrlParams params);

    /**
     * Java name updateReport, wire name statistics/report; it sends a ReportStatistic without
     * waiting for any reply.
     */
    @JsonNotification("statistics/report")
    void updateReport(ReportStatistic statistic);
}
