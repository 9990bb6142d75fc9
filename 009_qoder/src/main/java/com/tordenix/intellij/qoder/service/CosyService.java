/*
 * Declares the project-scoped operations the plugin requests from the Cosy backend: code and Q&A
 * search, prefix completion, chat asking and reply listing, likes, stopping, system events,
 * feedback, session control, code-change apply, prompt enhancement and context compaction. Every
 * method takes the current Project as its first argument. Search and completion return
 * RecommendResult, and chat calls use the models from the chat packages.
 */
package com.tordenix.intellij.qoder.service;

import com.tordenix.intellij.qoder.chat.model.BadFeedbackParam;
import com.tordenix.intellij.qoder.chat.model.ChatAskParam;
import com.tordenix.intellij.qoder.chat.model.ChatCodeChangeApplyParam;
import com.tordenix.intellij.qoder.chat.model.ChatLikeParam;
import com.tordenix.intellij.qoder.chat.model.ChatReplyRequestParam;
import com.tordenix.intellij.qoder.chat.model.ChatStopParam;
import com.tordenix.intellij.qoder.chat.model.ChatSystemEventParam;
import com.tordenix.intellij.qoder.chat.model.StopSessionParam;
import com.tordenix.intellij.qoder.chat.model.result.ChatAskResult;
import com.tordenix.intellij.qoder.chat.model.result.ChatLikeResult;
import com.tordenix.intellij.qoder.chat.model.result.ChatReplyListResult;
import com.tordenix.intellij.qoder.chat.model.result.ChatSystemEventResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.FeedbackResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.RecommendResult;
import com.tordenix.intellij.qoder.search.result.SearchValue;
import com.tordenix.intellij.cosy.chat.model.result.PromptEnhanceResult;
import com.tordenix.intellij.cosy.core.lsp.params.ContextCompactParams;
import com.tordenix.intellij.cosy.core.lsp.result.ContextCompactResult;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.Set;

/**
 * Cosy 服务，提供搜索、补全与对话相关能力
 */
public interface CosyService {

   /**
    * Searches code for a query over the given oss index set, with the same parameters as searchQA;
    * requestId, projectId and agentIds go with the request.
    */
   RecommendResult searchCode(Project project, String query, Set<SearchValue> ossList, int maxResults,
                               String requestId, String projectId, List<String> agentIds);

    /**
     * 搜索智能问答的代码
     *
     * @param project    项目
     * @param query      用户问题
     * @param ossList    要搜索的 oss 索引列表
     * @param maxResults 返回条数
     * @param requestId  请求ID
     * @param projectId  项目ID
     * @param agentIds   agent id list
     * @return 搜索结果
     */
    RecommendResult searchQA(Project project, String query, Set<SearchValue> ossList, int maxResults,
                             String requestId, String projectId, List<String> agentIds);

    /**
     * 根据首段答案进行二阶段问答
     * @param project 项目
     * @param query 问题
     * @param firstAnswer 首段回答
     * @return 二阶段回答
     */
    RecommendResult searchQAContent(Project project, String query, String firstAnswer);
    /**
     * 根据输入的代码前缀返回补全片段
     *
     * @param project project
     * @param prefix  用户输入
     */
    RecommendResult suggestCode(Project project, String prefix);

    /**
     * Sends the chat question described by params; promptEnhance takes the same ChatAskParam type.
     */
    ChatAskResult chatAsk(Project project, ChatAskParam params);

    ChatReplyListResult chatReplyList(Project project, ChatReplyRequestParam param);

    ChatLikeResult chatLike(Project project, ChatLikeParam param);

    /**
     * Stops a chat and returns nothing, so callers get no result to check.
     */
    void chatStop(Project project, ChatStopParam param);

    ChatSystemEventResult chatSystemEvent(Project project, ChatSystemEventParam param);

    FeedbackResult submitFeedback(Project project, BadFeedbackParam param);

    /**
     * Ends a session as described by param; like chatStop it returns nothing.
     */
    void stopSession(Project project, StopSessionParam param);

    /**
     * Returns the project's current sessions as a list of strings.
     */
    List<String> listCurrentSession(Project project);

    /**
     * Tells whether the given session id is a history session.
     */
    boolean isHistorySession(Project project, String sessionId);

    void chatCodeChangeApply(Project project, ChatCodeChangeApplyParam param);

    PromptEnhanceResult promptEnhance(Project project, ChatAskParam chatAskParam);

    /**
     * Compacts chat context using params and returns the compaction result.
     */
    ContextCompactResult contextCompact(Project project, ContextCompactParams params);

}
