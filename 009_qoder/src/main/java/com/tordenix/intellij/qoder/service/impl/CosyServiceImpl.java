/*
 * Forwards search, chat, feedback and session calls from the IDE to the per-project language
 * service obtained from Cosy. Each method starts with checkCosy for the project and, when that
 * fails, returns null, nothing, an empty list or a placeholder result. When the check passes it
 * calls the matching language-service method with a fixed timeout argument. chatAsk additionally
 * keeps request bookkeeping in application user-data maps and in CosyKey.PROJECT_TO_REQUEST,
 * linking each request id to its project, answer list, answering state and session type.
 * isHistorySession is built on listCurrentSession.
 */
package com.tordenix.intellij.qoder.service.impl;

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
import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.model.model.FeedbackResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.RecommendResult;
import com.tordenix.intellij.qoder.core.lsp.model.params.SearchParams;
import com.tordenix.intellij.qoder.search.result.SearchValue;
import com.tordenix.intellij.cosy.chat.model.result.PromptEnhanceResult;
import com.tordenix.intellij.cosy.core.lsp.params.ContextCompactParams;
import com.tordenix.intellij.cosy.core.lsp.result.ContextCompactResult;
import com.tordenix.intellij.qoder.search.util.StringCheckUtil;
import com.tordenix.intellij.qoder.service.CosyService;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.ui.search.enums.MethodEnum;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.sun.istack.NotNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class CosyServiceImpl implements CosyService {
    private static Logger logger = Logger.getInstance(CosyServiceImpl.class);

    /**
     * When the check fails this returns a result with requestId DEFAULT and the no-backend message
     * instead of null. A missing language service still yields null, after a warning is logged.
     */
    @Override
    public RecommendResult searchCode(@NotNull Project project, String query, Set<SearchValue> searchValueList, int page,
                                      String actionType, String lastRequestId, List<String> sources) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            RecommendResult ret = new RecommendResult();
            ret.setRequestId("DEFAULT");
            ret.setErrMsg(I18NConstant.NO_COSY_ERROR);
            return ret;
        }
        SearchParams searchParams;
        // A non-blank query selects natural-language search with the query attached; a blank or
        // null query builds a keyword-only search. Both request the given page with 10 results.
        if (StringUtils.isNotBlank(query)) {
            searchParams = new SearchParams(MethodEnum.NLP_SEARCH, page, 10);
            searchParams.setQuery(query);
        } else {
            searchParams = new SearchParams(MethodEnum.SEARCH, page, 10);
        }
        List<String> keywords = new ArrayList<>();
        // Each selected value contributes its getPack string as a keyword. searchValueList must
        // not be null, and an empty set gives an empty keyword list.
        for (SearchValue searchValue : searchValueList) {
            keywords.add(searchValue.getPack());
        }
        searchParams.setKeywords(keywords);
        searchParams.setSources(sources);
        searchParams.setActionType(actionType);
        // A null lastRequestId leaves the parameter's own default in place.
        if (lastRequestId != null) {
            searchParams.setLastRequestId(lastRequestId);
        }
        if (Cosy.INSTANCE.getLanguageService(project) == null) {
            logger.warn("Cosy language service not available.");
            return null;
        }
        // The search is sent with a timeout argument of 10000, the value most calls in this class
        // use.
        return Cosy.INSTANCE.getLanguageService(project).search(searchParams, 10000L);
    }

    /**
     * Follows the same flow as searchCode, but always uses document search and treats the query as
     * optional instead of using it to pick the method. A missing language service returns null
     * here without logging.
     */
    @Override
    public RecommendResult searchQA(@NotNull Project project, String query, Set<SearchValue> searchValueList, int page,
                                    String actionType, String lastRequestId, List<String> sources) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            RecommendResult ret = new RecommendResult();
            ret.setRequestId("DEFAULT");
            ret.setErrMsg(I18NConstant.NO_COSY_ERROR);
            return ret;
        }
        SearchParams searchParams = new SearchParams(MethodEnum.CODE_DOC_SEARCH, page, 10);
        List<String> keywords = new ArrayList<>();
        for (SearchValue searchValue : searchValueList) {
            keywords.add(searchValue.getPack());
        }
        searchParams.setKeywords(keywords);
        searchParams.setSources(sources);
        if (StringUtils.isNotBlank(query)) {
            searchParams.setQuery(query);
        }
        searchParams.setActionType(actionType);
        if (lastRequestId != null) {
            searchParams.setLastRequestId(lastRequestId);
        }
        if (Cosy.INSTANCE.getLanguageService(project) == null) {
            return null;
        }

        return Cosy.INSTANCE.getLanguageService(project).search(searchParams, 10000L);
    }

    @Override
    public RecommendResult searchQAContent(Project project, String docId, String searchAction) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return null;
        }
        // Fetches a single document's content by its id. No keywords or query are set, and the
        // page size is 100 rather than the 10 used for list searches.
        SearchParams searchParams = new SearchParams(MethodEnum.CODE_DOC_SEARCH);
        searchParams.setActionType(searchAction);
        searchParams.setDocId(docId);
        searchParams.setPageSize(100);
        if (Cosy.INSTANCE.getLanguageService(project) == null) {
            return null;
        }

        return Cosy.INSTANCE.getLanguageService(project).search(searchParams, 10000L);
    }

    @Override
    public RecommendResult suggestCode(@NotNull Project project, String keyword) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return null;
        }
        SearchParams searchParams;

        // A single token with no space and no Chinese characters, such as HashMap, asks for 30
        // suggestions. Input like hash map, or any Chinese text, asks for 10. keyword must not be
        // null.
        if (!keyword.contains(" ") && !StringCheckUtil.containChinese(keyword)) {
            searchParams = new SearchParams(MethodEnum.SUGGESTION, 30);
        } else {
            searchParams = new SearchParams(MethodEnum.SUGGESTION, 10);
        }

        searchParams.setQuery(keyword);

        RecommendResult recommendResult = Cosy.INSTANCE.getLanguageService(project).search(searchParams, 10000L);
        return recommendResult;
    }

    @Override
    public ChatAskResult chatAsk(@NotNull Project project, ChatAskParam chatAskParam) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return null;
        }
        // The four request maps live in application user data and are created the first time an
        // ask arrives. They are concurrent maps because the whole application shares them.
        if (ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT) == null) {
            ApplicationManager.getApplication().putUserData(CosyKey.REQUEST_TO_PROJECT, new ConcurrentHashMap<>());
        }
        if (ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_ANSWER_LIST) == null) {
            ApplicationManager.getApplication().putUserData(CosyKey.REQUEST_TO_ANSWER_LIST, new ConcurrentHashMap<>());
        }
        if (ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING) == null) {
            ApplicationManager.getApplication().putUserData(CosyKey.REQUEST_ANSWERING, new ConcurrentHashMap<>());
        }
        if (ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_SESSION_TYPE) == null) {
            ApplicationManager.getApplication().putUserData(CosyKey.REQUEST_TO_SESSION_TYPE, new ConcurrentHashMap<>());
        }

        // keep only developer, assistant and inline requests of this project; drop the state of the others
        Set<String> requestIdSet = CosyKey.PROJECT_TO_REQUEST.get(project.getName());
        // Example: if this project holds r1 with developer type and r2 with another type, r2 is
        // removed from the project, answer-list and answering maps, and the project's set becomes
        // {r1}. The session-type entry for r2 is not removed.
        Set<String> newRequestIdSet = new HashSet<>();
        if (CollectionUtils.isNotEmpty(requestIdSet)) {
            for (String requestId : requestIdSet) {
                // A request with no recorded session type fails all three comparisons, so it is
                // dropped like any other type.
                String sessionType = Objects.requireNonNull(((Map<String, String>) ApplicationManager.getApplication()
                        .getUserData(CosyKey.REQUEST_TO_SESSION_TYPE))).get(requestId);
                if (SessionTypeEnum.DEVELOPER.getType().equals(sessionType)
                        || SessionTypeEnum.ASSISTANT.getType().equals(sessionType)
                        || SessionTypeEnum.INLINE.getType().equals(sessionType)) {
                    newRequestIdSet.add(requestId);
                    continue;
                }
                Objects.requireNonNull(((Map<String, Project>) ApplicationManager.getApplication()
                        .getUserData(CosyKey.REQUEST_TO_PROJECT))).remove(requestId);
                Objects.requireNonNull(((Map<String, List<String>>) ApplicationManager.getApplication()
                        .getUserData(CosyKey.REQUEST_TO_ANSWER_LIST))).remove(requestId);
                Objects.requireNonNull(((Map<String, Long>) ApplicationManager.getApplication()
                        .getUserData(CosyKey.REQUEST_ANSWERING))).remove(requestId);
            }
            // The set is replaced only when it was non-empty. An absent set is created by the
            // computeIfAbsent below.
            CosyKey.PROJECT_TO_REQUEST.put(project.getName(), newRequestIdSet);
        }


        // The new request is registered under its project and session type before the ask is sent,
        // so these entries exist by the time the language service is called.
        Objects.requireNonNull(((Map<String, Project>) ApplicationManager.getApplication()
                .getUserData(CosyKey.REQUEST_TO_PROJECT)))
                .put(chatAskParam.getRequestId(), project);
        CosyKey.PROJECT_TO_REQUEST.computeIfAbsent(project.getName(), k -> new HashSet<>());
        CosyKey.PROJECT_TO_REQUEST.get(project.getName()).add(chatAskParam.getRequestId());
        Objects.requireNonNull(((Map<String, String>) ApplicationManager.getApplication()
                .getUserData(CosyKey.REQUEST_TO_SESSION_TYPE)))
                .put(chatAskParam.getRequestId(), chatAskParam.getSessionType());
        return Cosy.INSTANCE.getLanguageService(project).chatAsk(chatAskParam, 10000L);
    }

    @Override
    public ChatReplyListResult chatReplyList(Project project, ChatReplyRequestParam chatReplyRequestParam) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return null;
        }
        ChatReplyListResult chatReplyListResult =
                Cosy.INSTANCE.getLanguageService(project).chatReplyRequest(chatReplyRequestParam, 10000L);
        // The debug line counts display tasks and treats a null list as 0.
        if (chatReplyListResult != null) {
            logger.debug("Get chat reply list. count="
                    + (chatReplyListResult.getDisplayTasks() == null ? 0 : chatReplyListResult.getDisplayTasks().size())
                    + ", requestId=" + chatReplyListResult.getRequestId());
        }
        return chatReplyListResult;
    }

    @Override
    public ChatLikeResult chatLike(Project project, ChatLikeParam chatLikeParam) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return null;
        }
        return Cosy.INSTANCE.getLanguageService(project).chatLike(chatLikeParam, 10000L);
    }

    @Override
    public void chatStop(Project project, ChatStopParam chatStopParam) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return;
        }
        Cosy.INSTANCE.getLanguageService(project).chatStop(chatStopParam);
    }

    @Override
    public ChatSystemEventResult chatSystemEvent(Project project, ChatSystemEventParam chatSystemEventParam) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return null;
        }
        return Cosy.INSTANCE.getLanguageService(project).chatSystemEvent(chatSystemEventParam, 10000L);
    }

    @Override
    public FeedbackResult submitFeedback(Project project, BadFeedbackParam badFeedbackParam) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return null;
        }
        // A null feedback or project returns null without calling the service. This check runs
        // after checkCosy.
        if (badFeedbackParam == null || project == null) {
            return null;
        }
        return Cosy.INSTANCE.getLanguageService(project).submitFeedback(badFeedbackParam, 10000L);
    }

    @Override
    public void stopSession(Project project, StopSessionParam chatStopParam) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return;
        }
        Cosy.INSTANCE.getLanguageService(project).stopSession(chatStopParam);
    }

    @Override
    public List<String> listCurrentSession(Project project) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return new ArrayList<>();
        }
        // Uses a shorter timeout argument of 3000 than the other calls.
        return Cosy.INSTANCE.getLanguageService(project).listCurrentSession(3000L);
    }

    @Override
    public boolean isHistorySession(Project project, String sessionId) {
        List<String> sessionIds = listCurrentSession(project);

        // A session counts as historical when it is not among the current ones. Because
        // listCurrentSession returns an empty list when the check fails, every id then counts as
        // historical.
        return CollectionUtils.isEmpty(sessionIds) || !sessionIds.contains(sessionId);
    }

    @Override
    public void chatCodeChangeApply(Project project, ChatCodeChangeApplyParam chatCodeChangeApplyParam) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return;
        }
        Cosy.INSTANCE.getLanguageService(project).chatCodeChangeApply(chatCodeChangeApplyParam, 10000L);
    }

    @Override
    public PromptEnhanceResult promptEnhance(final Project project, ChatAskParam chatAskParam) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return null;
        }
        // Prompt enhancement and context compaction pass 60000, six times the timeout argument
        // used by most other calls.
        return Cosy.INSTANCE.getLanguageService(project).promptEnhance(chatAskParam, 60000L);
    }

    @Override
    public ContextCompactResult contextCompact(final Project project, ContextCompactParams params) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return null;
        }
        return Cosy.INSTANCE.getLanguageService(project).contextCompact(params, 60000L);
    }

}
