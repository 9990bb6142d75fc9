/*
 * Implements CosyService by forwarding each call to the per-project language service from
 * Cosy.INSTANCE, after checkCosy confirms that Cosy can be used for that project. The search
 * methods turn UI inputs into SearchParams, choosing the search method and page size from what the
 * caller supplied. chatAsk also maintains application-wide maps from request id to project, answer
 * list, answering state and session type, plus a per-project set of request ids, and prunes those
 * maps before it registers the new request. When Cosy is unavailable, searchCode and searchQA
 * return a placeholder error result, listCurrentSession returns an empty list, the other
 * result-returning methods return null, and the void methods do nothing. There is no instance
 * state beyond a static logger.
 */
package com.tordenix.intellij.cosy.service.impl;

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
import com.tordenix.intellij.cosy.constants.CosyKey;
import com.tordenix.intellij.cosy.core.Cosy;
import com.tordenix.intellij.cosy.core.lsp.model.model.FeedbackResult;
import com.tordenix.intellij.cosy.core.lsp.model.model.RecommendResult;
import com.tordenix.intellij.cosy.core.lsp.model.params.SearchParams;
import com.tordenix.intellij.cosy.core.lsp.params.ContextCompactParams;
import com.tordenix.intellij.cosy.core.lsp.result.ContextCompactResult;
import com.tordenix.intellij.cosy.search.result.SearchValue;
import com.tordenix.intellij.cosy.search.util.StringCheckUtil;
import com.tordenix.intellij.cosy.service.CosyService;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.enums.MethodEnum;
import com.tordenix.intellij.cosy.ui.search.enums.SessionTypeEnum;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.sun.istack.NotNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class CosyServiceImpl implements CosyService {

    private static Logger logger = Logger.getInstance(CosyServiceImpl.class);

    @Override
    public RecommendResult searchCode(final @NotNull Project project, String query, Set<SearchValue> searchValueList, int page, String actionType, String lastRequestId, List<String> sources) {
        // Instead of null, callers get a non-null result that carries the error message under the
        // fixed request id "DEFAULT".
        if (!Cosy.INSTANCE.checkCosy(project)) {
            RecommendResult result = new RecommendResult();
            result.setRequestId("DEFAULT");
            result.setErrMsg(I18NConstant.NO_COSY_ERROR);
            return result;
        }
        SearchParams searchParams;
        // A non-blank query selects natural-language search and carries the query. A blank or null
        // query falls back to a plain keyword search with no query, in both cases ten results per
        // page.
        if (StringUtils.isNotBlank(query)) {
            searchParams = new SearchParams(MethodEnum.NLP_SEARCH, page, 10);
            searchParams.setQuery(query);
        } else {
            searchParams = new SearchParams(MethodEnum.SEARCH, page, 10);
        }
        List<String> keywords = new ArrayList<>();
        // searchValueList must not be null. Only each value's pack is kept, so two values with the
        // same pack give repeated keywords.
        for (SearchValue searchValue : searchValueList) {
            keywords.add(searchValue.getPack());
        }
        searchParams.setKeywords(keywords);
        searchParams.setSources(sources);
        searchParams.setActionType(actionType);
        // The previous request id is set only when the caller passes one; null leaves the field
        // untouched.
        if (lastRequestId != null) {
            searchParams.setLastRequestId(lastRequestId);
        }
        // A missing language service yields null after a warning, unlike the "DEFAULT" result
        // returned when checkCosy fails.
        if (Cosy.INSTANCE.getLanguageService(project) == null) {
            logger.warn("Cosy language service not available.");
            return null;
        }
        return Cosy.INSTANCE.getLanguageService(project).search(searchParams, 10000L);
    }

    @Override
    public RecommendResult searchQA(final @NotNull Project project, String query, Set<SearchValue> searchValueList, int page, String actionType, String lastRequestId, List<String> sources) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            RecommendResult result = new RecommendResult();
            result.setRequestId("DEFAULT");
            result.setErrMsg(I18NConstant.NO_COSY_ERROR);
            return result;
        }
        // Unlike searchCode, the method is always CODE_DOC_SEARCH; the query only narrows it when
        // present.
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
        // Returns null here without the warning that searchCode logs.
        if (Cosy.INSTANCE.getLanguageService(project) == null) {
            return null;
        }
        return Cosy.INSTANCE.getLanguageService(project).search(searchParams, 10000L);
    }

    @Override
    public RecommendResult searchQAContent(final Project project, String docId, String searchAction) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return null;
        }
        // The one-argument constructor sets no page, and the page size of 100 is applied
        // afterwards.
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
    public RecommendResult suggestCode(final @NotNull Project project, String keyword) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return null;
        }
        SearchParams searchParams;

        // Tokens with no space and no Chinese character get 30 as the second constructor argument,
        // otherwise 10. For example, "HashMap" gives 30 and "hash map" gives 10. A null keyword
        // throws here.
        if (!(keyword.contains(" ") || StringCheckUtil.containChinese(keyword))) {
            searchParams = new SearchParams(MethodEnum.SUGGESTION, 30);
        } else {
            searchParams = new SearchParams(MethodEnum.SUGGESTION, 10);
        }
        searchParams.setQuery(keyword);
        // The language service is used without the null check that the search methods make.
        RecommendResult recommendResult = Cosy.INSTANCE.getLanguageService(project).search(searchParams, 10000L);
        return recommendResult;
    }

    @Override
    public ChatAskResult chatAsk(final @NotNull Project project, ChatAskParam chatAskParam) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return null;
        }
        // Creates each of the four application-level request maps the first time it finds one
        // missing, so the requireNonNull calls below find a map.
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
        // The project's request set is looked up by project name, so projects with the same name
        // share one set.
        Set<String> requestIdSet = CosyKey.PROJECT_TO_REQUEST.get(project.getName());
        Set<String> newRequestIdSet = new HashSet<>();
        if (CollectionUtils.isNotEmpty(requestIdSet)) {
            for (String requestId : requestIdSet) {
                String sessionType = Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_SESSION_TYPE)).get(requestId);
                // Requests whose session type is developer, assistant or inline are kept. Any
                // other type, or none, has its project, answer-list and answering entries removed.
                // For example, a set {a: developer, b: no type} keeps a and drops b's entries.
                if (SessionTypeEnum.DEVELOPER.getType().equals(sessionType)
                        || SessionTypeEnum.ASSISTANT.getType().equals(sessionType)
                        || SessionTypeEnum.INLINE.getType().equals(sessionType)) {
                    newRequestIdSet.add(requestId);
                } else {
                    Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).remove(requestId);
                    Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_ANSWER_LIST)).remove(requestId);
                    Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING)).remove(requestId);
                }
            }
            // The pruned set replaces the old one only when the old set was non-empty.
            CosyKey.PROJECT_TO_REQUEST.put(project.getName(), newRequestIdSet);
        }
        // The new request is registered after pruning, so the loop above never removes it in this
        // call.
        Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).put(chatAskParam.getRequestId(), project);
        CosyKey.PROJECT_TO_REQUEST.computeIfAbsent(project.getName(), k -> new HashSet<>());
        CosyKey.PROJECT_TO_REQUEST.get(project.getName()).add(chatAskParam.getRequestId());
        Objects.requireNonNull(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_SESSION_TYPE)).put(chatAskParam.getRequestId(), chatAskParam.getSessionType());

        // chatAsk also skips the language-service null check that the search methods make.
        return Cosy.INSTANCE.getLanguageService(project).chatAsk(chatAskParam, 10000L);
    }

    @Override
    public ChatReplyListResult chatReplyList(final Project project, ChatReplyRequestParam chatReplyRequestParam) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return null;
        }
        ChatReplyListResult chatReplyListResult = Cosy.INSTANCE.getLanguageService(project).chatReplyRequest(chatReplyRequestParam, 10000L);
        if (chatReplyListResult != null) {
            // The count is the number of display tasks, and 0 when that list is null.
            logger.debug("Get chat reply list. count=" + (chatReplyListResult.getDisplayTasks() == null ? 0 : chatReplyListResult.getDisplayTasks().size()) + ", requestId=" + chatReplyListResult.getRequestId());
        }
        return chatReplyListResult;
    }

    @Override
    public ChatLikeResult chatLike(final Project project, ChatLikeParam chatLikeParam) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return null;
        }
        return Cosy.INSTANCE.getLanguageService(project).chatLike(chatLikeParam, 10000L);
    }

    @Override
    public void chatStop(final Project project, ChatStopParam chatStopParam) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return;
        }
        Cosy.INSTANCE.getLanguageService(project).chatStop(chatStopParam);
    }

    @Override
    public ChatSystemEventResult chatSystemEvent(final Project project, ChatSystemEventParam chatSystemEventParam) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return null;
        }
        return Cosy.INSTANCE.getLanguageService(project).chatSystemEvent(chatSystemEventParam, 10000L);
    }

    @Override
    public FeedbackResult submitFeedback(final Project project, BadFeedbackParam badFeedbackParam) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return null;
        }
        // These null checks come after checkCosy, so checkCosy receives the project even when it
        // is null.
        if (badFeedbackParam == null || project == null) {
            return null;
        }
        return Cosy.INSTANCE.getLanguageService(project).submitFeedback(badFeedbackParam, 10000L);
    }

    @Override
    public void stopSession(final Project project,StopSessionParam chatStopParam) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return;
        }
        Cosy.INSTANCE.getLanguageService(project).stopSession(chatStopParam);
    }

    @Override
    public List<String> listCurrentSession(final Project project) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            // The value 3000 passed below is smaller than the 10000 most calls use.
            return new ArrayList<>();
        }
        return Cosy.INSTANCE.getLanguageService(project).listCurrentSession(3000L);
    }

    @Override
    public void chatCodeChangeApply(Project project, ChatCodeChangeApplyParam chatCodeChangeApplyParam) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return;
        }
        Cosy.INSTANCE.getLanguageService(project).chatCodeChangeApply(chatCodeChangeApplyParam, 10000L);
    }

    @Override
    public PromptEnhanceResult promptEnhance(final @NotNull Project project, ChatAskParam chatAskParam) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return null;
        }
        // promptEnhance and contextCompact pass 60000 instead of the 10000 most other calls use.
        return Cosy.INSTANCE.getLanguageService(project).promptEnhance(chatAskParam, 60000L);
    }

    @Override
    public ContextCompactResult contextCompact(final @NotNull Project project, ContextCompactParams params) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return null;
        }
        return Cosy.INSTANCE.getLanguageService(project).contextCompact(params, 60000L);
    }
}
