/*
 * Declares the project-scoped operations that the plugin runs against the Cosy language service:
 * code and Q&A search, keyword suggestion, chat ask, reply, like and stop, system events,
 * feedback, session control, applying code changes, prompt enhancement and context compaction.
 * Every method takes the target Project as its first argument. CosyServiceImpl below gives the
 * behaviour when Cosy is unavailable: placeholder results for two searches, an empty list for
 * sessions, null for the other results, and no action for the void methods.
 */
package com.tordenix.intellij.cosy.service;

import com.tordenix.intellij.cosy.chat.model.BadFeedbackParam;
import com.tordenix.intellij.cosy.chat.model.ChatAskParam;
import com.tordenix.intellij.cosy.chat.model.ChatCodeChangeApplyParam;
import com.tordenix.intellij.cosy.chat.model.ChatLikeParam;
import com.tordenix.intellij.cosy.chat.model.ChatReplyRequestParam;
import com.tordenix.intellij.cosy.chat.model.ChatStopParam;
import com.tordenix.intellij.cosy.chat.model.ChatSystemEventParam;
import com.tordenix.intellij.cosy.chat.model.StopSessionParam;
import com.tordenix.intellij.cosy.chat.model.result.ChatAskResult;
import com.tordenix.intellij.cosy.chat.model.result.ChatLikeResult;
import com.tordenix.intellij.cosy.chat.model.result.ChatReplyListResult;
import com.tordenix.intellij.cosy.chat.model.result.ChatSystemEventResult;
import com.tordenix.intellij.cosy.chat.model.result.PromptEnhanceResult;
import com.tordenix.intellij.cosy.core.lsp.model.model.FeedbackResult;
import com.tordenix.intellij.cosy.core.lsp.model.model.RecommendResult;
import com.tordenix.intellij.cosy.core.lsp.params.ContextCompactParams;
import com.tordenix.intellij.cosy.core.lsp.result.ContextCompactResult;
import com.tordenix.intellij.cosy.search.result.SearchValue;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.Set;

public interface CosyService {

    /**
     * The pack of each value in languages is sent as a search keyword; a non-blank search switches
     * the implementation to natural-language search, and page is passed through with ten results
     * per page.
     */
    RecommendResult searchCode(final Project project, String search, Set<SearchValue> languages, int page, String actionType, String lastRequestId, List<String> sources);

    /**
     * Always a code-document search; search is attached only when it is not blank, and the
     * languages become keywords as in searchCode.
     */
    RecommendResult searchQA(final Project project, String search, Set<SearchValue> languages, int page, String actionType, String lastRequestId, List<String> sources);

    /**
     * Fetches a single document by docId with a page size of 100; no page number is given.
     */
    RecommendResult searchQAContent(final Project project, String docId, String actionType);

    /**
     * keyword must not be null, because the implementation calls contains on it.
     */
    RecommendResult suggestCode(Project project, String keyword);

    /**
     * Besides sending the question, the implementation records the request id in application-wide
     * maps keyed by that id.
     */
    ChatAskResult chatAsk(Project project, ChatAskParam chatAskParam);

    ChatReplyListResult chatReplyList(Project project, ChatReplyRequestParam chatReplyRequestParam);

    ChatLikeResult chatLike(Project project, ChatLikeParam chatLikeParam);

    /**
     * Returns nothing, so a caller cannot tell whether the stop was sent or skipped because Cosy
     * was unavailable.
     */
    void chatStop(Project project, ChatStopParam chatStopParam);

    ChatSystemEventResult chatSystemEvent(Project project, ChatSystemEventParam chatSystemEventParam);

    FeedbackResult submitFeedback(final Project project, BadFeedbackParam badFeedbackParam);

    void stopSession(final Project project,StopSessionParam chatStopParam);

    /**
     * Yields an empty list, not null, when Cosy is unavailable.
     */
    List<String> listCurrentSession(final Project project);

    void chatCodeChangeApply(Project project, ChatCodeChangeApplyParam chatCodeChangeApplyParam);

    PromptEnhanceResult promptEnhance(Project project, ChatAskParam chatAskParam);

    ContextCompactResult contextCompact(Project project, ContextCompactParams params);

}
