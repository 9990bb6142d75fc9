/*
 * Forwards a project's search, suggestion, chat and feedback requests to the Cosy language
 * service, mostly with a 10000 ms timeout. Each method first calls checkCosy. If that fails,
 * searchCode and searchQA return an error RecommendResult, listCurrentSession returns an empty
 * list, and the other methods return null or do nothing. chatAsk also keeps application-wide
 * request bookkeeping before it sends the ask. That bookkeeping is a set of maps stored as
 * application user data under CosyKey keys, plus CosyKey.PROJECT_TO_REQUEST keyed by project name.
 * It prunes stale request ids and registers the new one.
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
import com.tordenix.intellij.cosy.constants.CosyKey;
import com.tordenix.intellij.cosy.core.Cosy;
import com.tordenix.intellij.cosy.core.lsp.model.model.FeedbackResult;
import com.tordenix.intellij.cosy.core.lsp.model.model.RecommendResult;
import com.tordenix.intellij.cosy.core.lsp.model.params.SearchParams;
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
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class CosyServiceImpl implements CosyService {

    /**
     * Shared logger, used for the missing language service warning and chat reply debug output.
     */
    private static Logger logger = Logger.getInstance(CosyServiceImpl.class);

    @Override
    public RecommendResult searchCode(@NotNull Project project, String query, Set<SearchValue> searchValueList, int page,
                        String actionType, String lastRequestId, List<String> sources) {
        // When Cosy is unavailable, returns a result with request id "DEFAULT" and the
        // NO_COSY_ERROR message rather than null.
        if (!Cosy.INSTANCE.checkCosy(project)) {
            RecommendResult result = new RecommendResult();
            result.setRequestId("DEFAULT");
            result.setErrMsg(I18NConstant.NO_COSY_ERROR);
            return result;
        }
        SearchParams searchParams;
        // A non-blank query selects NLP_SEARCH and carries the query; a blank or null query
        // selects plain SEARCH driven only by keywords. Either way the page size is 10.
        if (StringUtils.isNotBlank(query)){
            searchParams = new SearchParams(MethodEnum.NLP_SEARCH, page, 10);
            searchParams.setQuery(query);
        }else {
            searchParams = new SearchParams(MethodEnum.SEARCH, page, 10);
        }
        List<String> keywords = new ArrayList<>();
        // Each SearchValue contributes its getPack() value in the set's iteration order; a null
        // set throws NullPointerException.
        for(SearchValue searchValue: searchValueList){
            keywords.add(searchValue.getPack());
        }
        searchParams.setKeywords(keywords);
        searchParams.setSources(sources);
        searchParams.setActionType(actionType);
        // A null lastRequestId leaves that field at its default instead of setting null
        // explicitly.
        if (lastRequestId != null){
            searchParams.setLastRequestId(lastRequestId);
        }
        // Even after checkCosy passes, the language service can be missing, and then the method
        // returns null, so callers must handle both an error result and null.
        if (Cosy.INSTANCE.getLanguageService(project) == null){
            logger.warn("Cosy language service not available.");
            return null;
        }
        return Cosy.INSTANCE.getLanguageService(project).search(searchParams, 10000L);
    }

    @Override
    public RecommendResult searchQA(@NotNull Project project, String query, Set<SearchValue> searchValueList, int page,
                                       String actionType, String lastRequestId, List<String> sources) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            RecommendResult result = new RecommendResult();
            result.setRequestId("DEFAULT");
            result.setErrMsg(I18NConstant.NO_COSY_ERROR);
            return result;
        }
        // Always uses CODE_DOC_SEARCH. Unlike searchCode, a blank query does not change the
        // method; the query is simply not attached.
        SearchParams searchParams = new SearchParams(MethodEnum.CODE_DOC_SEARCH, page, 10);
        List<String> keywords = new ArrayList<>();
        for(SearchValue searchValue: searchValueList){
            keywords.add(searchValue.getPack());
        }
        searchParams.setKeywords(keywords);
        searchParams.setSources(sources);
        if (StringUtils.isNotBlank(query)){
            searchParams.setQuery(query);
        }
        searchParams.setActionType(actionType);
        if (lastRequestId != null){
            searchParams.setLastRequestId(lastRequestId);
        }
        // Returns null without the warning that searchCode logs.
        if (Cosy.INSTANCE.getLanguageService(project) == null){
            return null;
        }
        return Cosy.INSTANCE.getLanguageService(project).search(searchParams, 10000L);
    }

    @Override
    public RecommendResult searchQAContent(Project project, String docId, String searchAction) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return null;
        }
        // Looks up one document's content by docId with page size 100 and no page number.
        SearchParams searchParams = new SearchParams(MethodEnum.CODE_DOC_SEARCH);
        searchParams.setActionType(searchAction);
        searchParams.setDocId(docId);
        searchParams.setPageSize(100);
        if (Cosy.INSTANCE.getLanguageService(project) == null){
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
        // A keyword with a space or Chinese characters asks for 10 suggestions, otherwise 30. For
        // example, "list map" gives 10 and "HashMap" gives 30. A null keyword throws
        // NullPointerException.
        if (keyword.contains(" ") || StringCheckUtil.containChinese(keyword)) {
            searchParams = new SearchParams(MethodEnum.SUGGESTION, 10);
        } else {
            searchParams = new SearchParams(MethodEnum.SUGGESTION, 30);
        }
        searchParams.setQuery(keyword);
        // Unlike the search methods, there is no null check on the language service here.
        RecommendResult recommendResult = Cosy.INSTANCE.getLanguageService(project).search(searchParams, 10000L);
        return recommendResult;
    }

    @Override
    public ChatAskResult chatAsk(@NotNull Project project, ChatAskParam chatAskParam) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return null;
        }
        // Creates the four request-tracking maps on first use; later lines cast them to Map and
        // rely on requireNonNull.
        if(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)==null){
            ApplicationManager.getApplication().putUserData(CosyKey.REQUEST_TO_PROJECT,new ConcurrentHashMap<>());
        }
        if(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_ANSWER_LIST)==null){
            ApplicationManager.getApplication().putUserData(CosyKey.REQUEST_TO_ANSWER_LIST,new ConcurrentHashMap<>());
        }
        if(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING)==null){
            ApplicationManager.getApplication().putUserData(CosyKey.REQUEST_ANSWERING,new ConcurrentHashMap<>());
        }
        if(ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_SESSION_TYPE)==null){
            ApplicationManager.getApplication().putUserData(CosyKey.REQUEST_TO_SESSION_TYPE,new ConcurrentHashMap<>());
        }
        // Request ids are grouped by project name, not by Project instance.
        Set<String> requestIdSet = CosyKey.PROJECT_TO_REQUEST.get(project.getName());
        Set<String> newRequestIdSet = new HashSet<>();
        // Prunes this project's earlier requests. Ids whose session type is DEVELOPER, ASSISTANT
        // or INLINE are kept; all others are removed from the project, answer list and answering
        // maps. For example, ids a (developer) and b (another type) leave the set as {a}.
        if (CollectionUtils.isNotEmpty(requestIdSet)) {
            for (String requestId : requestIdSet) {
                // An id with no recorded session type yields null here and is pruned.
                String sessionType = (String) Objects.requireNonNull((Map) ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_SESSION_TYPE)).get(requestId);
                if (SessionTypeEnum.DEVELOPER.getType().equals(sessionType) ||
                        SessionTypeEnum.ASSISTANT.getType().equals(sessionType) ||
                        SessionTypeEnum.INLINE.getType().equals(sessionType)) {
                    newRequestIdSet.add(requestId);
                    continue;
                }
                Objects.requireNonNull((Map) ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).remove(requestId);
                Objects.requireNonNull((Map) ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_ANSWER_LIST)).remove(requestId);
                Objects.requireNonNull((Map) ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_ANSWERING)).remove(requestId);
            }
            // The project's set is replaced with the kept ids only when it was non-empty;
            // otherwise the computeIfAbsent below creates it.
            CosyKey.PROJECT_TO_REQUEST.put(project.getName(), newRequestIdSet);
        }
        // The new request id is mapped to its project and session type and added to the project's
        // set before the ask is sent.
        Objects.requireNonNull((Map) ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_PROJECT)).put(chatAskParam.getRequestId(), project);
        CosyKey.PROJECT_TO_REQUEST.computeIfAbsent(project.getName(), k -> new HashSet<>());
        CosyKey.PROJECT_TO_REQUEST.get(project.getName()).add(chatAskParam.getRequestId());
        Objects.requireNonNull((Map) ApplicationManager.getApplication().getUserData(CosyKey.REQUEST_TO_SESSION_TYPE)).put(chatAskParam.getRequestId(), chatAskParam.getSessionType());
        // No null check on the language service here, unlike searchCode.
        return Cosy.INSTANCE.getLanguageService(project).chatAsk(chatAskParam, 10000L);
    }

    @Override
    public ChatReplyListResult chatReplyList(Project project, ChatReplyRequestParam chatReplyRequestParam){
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return null;
        }
        ChatReplyListResult chatReplyListResult = Cosy.INSTANCE.getLanguageService(project).chatReplyRequest(chatReplyRequestParam, 10000L);
        // Logs the display task count, 0 when the list is null, only when a result arrived.
        if(chatReplyListResult!=null){
            logger.debug("Get chat reply list. count="+
                    (chatReplyListResult.getDisplayTasks()==null?0:chatReplyListResult.getDisplayTasks().size()) +
                    ", requestId="+
                    chatReplyListResult.getRequestId());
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
        // A null feedback param or project skips the call and returns null.
        if (badFeedbackParam != null && project != null) {
            return Cosy.INSTANCE.getLanguageService(project).submitFeedback(badFeedbackParam, 10000L);
        }
        return null;
    }

    @Override
    public void stopSession(Project project, StopSessionParam chatStopParam) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return;
        }
        // Like chatStop, this passes no timeout and returns nothing.
        Cosy.INSTANCE.getLanguageService(project).stopSession(chatStopParam);
    }

    @Override
    public List<String> listCurrentSession(Project project) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return new ArrayList<>();
        }
        // Uses a shorter 3000 ms timeout; the unavailable case returns an empty list rather than
        // null.
        return Cosy.INSTANCE.getLanguageService(project).listCurrentSession(3000L);
    }

    @Override
    public void chatCodeChangeApply(Project project, ChatCodeChangeApplyParam chatCodeChangeApplyParam) {
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return;
        }
        // Any result of the apply call is discarded.
        Cosy.INSTANCE.getLanguageService(project).chatCodeChangeApply(chatCodeChangeApplyParam, 10000L);
    }

}
