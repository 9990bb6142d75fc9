/*
 * Declares the JSON-RPC methods the language server calls on the plugin, on top of the standard
 * client callbacks inherited from the lsp4j interface. lsp4j routes each incoming message by the
 * string in its @JsonRequest or @JsonNotification annotation, so those strings must match what the
 * server sends, while the Java method names can change freely. For a request, the server waits
 * until the returned future completes and takes its value as the response, or null for Void. Many
 * parameter types are the same ones LanguageWebSocketService sends or receives, so the pushes here
 * match the results of its queries.
 */
package com.tordenix.intellij.qoder.core.lsp.model;

import com.tordenix.intellij.qoder.chat.model.ChatNoticeRequest;
import com.tordenix.intellij.qoder.chat.model.SessionTitleRequest;
import com.tordenix.intellij.qoder.chat.model.result.ChatCodeChangeApplyResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatDeleteResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModelClassResult;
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
import com.tordenix.intellij.qoder.linguist.model.CandidateWithPsi;
import com.tordenix.intellij.qoder.linguist.model.ItemBase;
import com.tordenix.intellij.qoder.linguist.psi.model.resolved.CosyPsiVariable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

/**
 * What the language server calls on the plugin: the standard client messages, the streamed chat
 * answers, questions about the code in the IDE, auth and configuration changes, and the tools the
 * agent runs in the IDE.
 */
public interface LanguageClient extends org.eclipse.lsp4j.services.LanguageClient {

    /**
     * The textDocument requests ask the IDE about code at a position or about candidates; the
     * answers carry IDE-side models such as ItemBase, CandidateWithPsi and CosyPsiVariable back to
     * the server.
     */
    @JsonRequest("textDocument/availableList")
    CompletableFuture<List<ItemBase>> showAvailableList(TextDocumentPositionParams params);

    @JsonRequest("textDocument/analyzeCandidate")
    CompletableFuture<List<CandidateWithPsi>> analyzeCandidate(CandidateAnalyzeParams params);

    @JsonRequest("textDocument/listVariables")
    CompletableFuture<List<CosyPsiVariable>> listVariables(TextDocumentPositionParams params);

    @JsonRequest("textDocument/isInherits")
    CompletableFuture<List<Boolean>> isInherits(InheritClassAnalyzeParams params);

    @JsonRequest("textDocument/queryReference")
    CompletableFuture<CodeReferenceResult> queryReference(QueryReferenceParams params);

    /**
     * Takes the standard lsp4j CompletionItem rather than a plugin type.
     */
    @JsonRequest("textDocument/collectCompletionResult")
    CompletableFuture<Boolean> collectCompletionResult(CompletionItem completionItem);

    @JsonRequest("textDocument/editPredictAction")
    CompletableFuture<Void> textDocumentEditPredictAction(CompletionEditPredictActionRequest request);

    /**
     * chat/answer, chat/think and chat/finish each reply with a Boolean acknowledgement;
     * ChatThinkingParams is also the element type of the per-request lists under
     * CosyKey.REQUEST_TO_THINKING_LIST.
     */
    @JsonRequest("chat/answer")
    CompletableFuture<Boolean> answer(ChatAnswerParams params);

    @JsonRequest("chat/think")
    CompletableFuture<Boolean> chatThinking(ChatThinkingParams params);

    @JsonRequest("chat/processStepCallback")
    CompletableFuture<Boolean> processStepCallback(ChatProcessStepCallbackParams params);

    @JsonRequest("chat/finish")
    CompletableFuture<Boolean> finish(ChatFinishParams params);

    @JsonRequest("chat/queue")
    CompletableFuture<Boolean> chatQueue(ChatQueueParams params);

    @JsonRequest("chat/start")
    CompletableFuture<Boolean> chatStart(ChatStartParams params);

    @JsonRequest("chat/filterTimeout")
    CompletableFuture<Boolean> filterTimeout(ChatFilterTimeoutParams params);

    /**
     * Unlike its chat neighbours, this one replies with Void, so the server gets a null result.
     */
    @JsonRequest("chat/doFiltering")
    CompletableFuture<Void> doFiltering(DoFilteringParams params);

    @JsonRequest("chat/notificationError")
    CompletableFuture<Boolean> notificationError(NotificationErrorParams params);

    @JsonRequest("chat/deleteNotification")
    CompletableFuture<Void> chatDeleteNotification(ChatDeleteResult result);

    /**
     * ChatCodeChangeApplyResult is also what LanguageWebSocketService.chatCodeChangeApply waits
     * for, so an apply outcome can arrive both as that direct answer and as this later call.
     */
    @JsonRequest("chat/codeChange/applyFinished")
    CompletableFuture<Void> chatCodeChangeApplyFinished(ChatCodeChangeApplyResult result);

    @JsonRequest("chat/publishNotice")
    CompletableFuture<Void> chatPublishNotice(ChatNoticeRequest request);

    @JsonRequest("chat/notification")
    CompletableFuture<Void> chatNotification(ChatNotificationRequest request);

    @JsonRequest("session/updateTitle")
    CompletableFuture<Void> sessionTitleUpdate(SessionTitleRequest request);

    /**
     * Forms a pair like chat/answer and chat/finish, each acknowledged with a Boolean.
     */
    @JsonRequest("commitMsg/answer")
    CompletableFuture<Boolean> commitMsgAnswer(GenerateCommitMsgAnswerParams params);

    @JsonRequest("commitMsg/finish")
    CompletableFuture<Boolean> commitMsgFinish(GenerateCommitMsgFinishParams params);

    /**
     * Replies with a Boolean acknowledgement for the custom commands the server registers.
     */
    @JsonRequest("extension/register")
    CompletableFuture<Boolean> pushCustomCommand(CustomCommandGetResult result);

    /**
     * Carries the same AuthStatus type that Cosy.connect fetches through authStatus, here pushed
     * by the server instead of asked for.
     */
    @JsonRequest("auth/report")
    CompletableFuture<Void> authReport(AuthStatus authStatus);

    @JsonRequest("config/changeEndpoint")
    CompletableFuture<Void> changeEndpointConfig(GlobalEndpointConfig endpointConfig);

    /**
     * GlobalConfig is the type that getGlobalConfig reads and that one updateGlobalTerminalRunMode
     * overload sends; here the server pushes it.
     */
    @JsonRequest("config/changeGlobal")
    CompletableFuture<Void> changeGlobalConfig(GlobalConfig globalConfig);

    /**
     * The only notification in this interface: it returns void, lsp4j sends no response, and the
     * server cannot learn whether handling failed.
     */
    @JsonNotification("experimental/publish")
    void publishExperimental(PublishExperimentalParams experimental);

    @JsonRequest("network/recover")
    CompletableFuture<Void> networkRecover(NetworkRecoverParams params);

    @JsonRequest("update/ready")
    CompletableFuture<Void> updateReady(UpdateMessage updateMessage);

    @JsonRequest("image/uploadResultNotification")
    CompletableFuture<Void> uploadResultNotification(UploadImageCallBackResult result);

    /**
     * Has the same map shape that LanguageWebSocketService.queryModels returns, so a pushed list
     * can replace the result of a fresh query.
     */
    @JsonRequest("model/refresh")
    CompletableFuture<Void> refreshModels(Map<String, List<ChatModelItem>> modelList);

    /**
     * Holds lists keyed by a string, whereas queryModelClasses fetches one list for a single
     * scene.
     */
    @JsonRequest("model/refreshClasses")
    CompletableFuture<Void> refreshModelClasses(Map<String, List<ChatModelClassResult>> modelClasses);

    @JsonRequest("snapshot/syncAll")
    CompletableFuture<Void> syncAllSnapshots(SnapshotSyncAllResult result);

    @JsonRequest("workingSpaceFile/sync")
    CompletableFuture<Void> syncWorkspaceFile(WorkspaceFileSyncResult response);

    @JsonRequest("nextEdit/action")
    CompletableFuture<Void> nextEditAction(InlineEditActionMessage message);

    /**
     * The value of the returned future goes back as the reply; ToolInvokeResponse is also what
     * reportToolInvokeResult sends through the tool service, so a result can return either way.
     */
    @JsonRequest("tool/invoke")
    CompletableFuture<ToolInvokeResponse> toolInvoke(ToolInvokeRequest request);

    /**
     * ToolCallSyncResult is the element type listToolCallInfo returns; here the server pushes the
     * results one at a time.
     */
    @JsonRequest("tool/call/sync")
    CompletableFuture<Void> toolCallSync(ToolCallSyncResult result);

    /**
     * The testAgent requests make the server wait on the IDE to build the project and to report
     * its Maven, Java home and class path settings; each request has its own request and response
     * type.
     */
    @JsonRequest("testAgent/buildProject")
    CompletableFuture<TestAgentBuildProjectResponse> buildProject(TestAgentBuildProjectRequest request);

    @JsonRequest("testAgent/getMavenConfig")
    CompletableFuture<TestAgentGetMavenConfigResponse> getMavenConfig(TestAgentGetMavenConfigRequest request);

    @JsonRequest("testAgent/getJavaHome")
    CompletableFuture<TestAgentGetJavaHomeResponse> getJavaHome(TestAgentGetJavaHomeRequest request);

    @JsonRequest("testAgent/getJavaClassPath")
    CompletableFuture<TestAgentGetClassPathResponse> getJavaClassPath(TestAgentGetClassPathRequest request);

    @JsonRequest("testAgent/getMavenProfiles")
    CompletableFuture<TestAgentGetMavenProfileResponse> getMavenProfiles(TestAgentGetMavenProfileRequest request);
}
