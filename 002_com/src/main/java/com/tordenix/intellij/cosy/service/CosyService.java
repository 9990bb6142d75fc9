/*
 * Declares the per-project operations behind the assistant: code and Q&A search, code suggestions,
 * the chat lifecycle (ask, reply list, like, stop, system events), feedback, session control and
 * applying chat code changes. Every method takes the IntelliJ Project it acts for as its first
 * argument.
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
import com.tordenix.intellij.cosy.core.lsp.model.model.FeedbackResult;
import com.tordenix.intellij.cosy.core.lsp.model.model.RecommendResult;
import com.tordenix.intellij.cosy.search.result.SearchValue;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.Set;

public interface CosyService {

    /**
     * Takes the same parameters as searchQA, and both return a RecommendResult, so callers can
     * switch between code search and Q&A search without reshaping their input.
     */
    RecommendResult searchCode(Project project, String pathPrefix, Set<SearchValue> suffixPathQueue,
                               int similarity, String prefix, String suffix, List<String> largePrefix);

    RecommendResult searchQA(Project project, String pathPrefix, Set<SearchValue> suffixPathQueue,
                             int similarity, String prefix, String suffix, List<String> largePrefix);

    /**
     * A narrower Q&A lookup that takes only the text before and after the cursor, with none of the
     * path or similarity inputs.
     */
    RecommendResult searchQAContent(Project project, String prefix, String suffix);

    RecommendResult suggestCode(Project project, String param);

    ChatAskResult chatAsk(Project project, ChatAskParam chatAskParam);

    ChatReplyListResult chatReplyList(Project project, ChatReplyRequestParam chatReplyRequestParam);

    ChatLikeResult chatLike(Project project, ChatLikeParam chatLikeParam);

    /**
     * Returns nothing, so callers get no confirmation that the stop took effect.
     */
    void chatStop(Project project, ChatStopParam chatStopParam);

    ChatSystemEventResult chatSystemEvent(Project project, ChatSystemEventParam param);

    FeedbackResult submitFeedback(Project project, BadFeedbackParam feedbackParam);

    /**
     * Like chatStop, this returns void.
     */
    void stopSession(Project project, StopSessionParam sessionParam);

    /**
     * Returns the current session identifiers as plain strings.
     */
    List<String> listCurrentSession(Project project);

    void chatCodeChangeApply(Project project, ChatCodeChangeApplyParam applyParam);
}
