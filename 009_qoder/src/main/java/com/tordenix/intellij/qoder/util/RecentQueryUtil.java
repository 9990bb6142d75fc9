/*
 * Keeps a history of chat queries in the persisted plugin settings and reads it back. Plain
 * strings and structured ChatRecentQuery entries live in two maps. Both are keyed by
 * constructRecentQueryKey, which joins the project name, the login id, the active tab unless it is
 * "chat", and any tag texts with "|". Each key's list is ordered oldest first, holds at most
 * RECENT_QUERY_MAX_COUNT entries and skips a query equal to its newest entry. Nothing is saved
 * while no login id is available, because the key is then null.
 */
package com.tordenix.intellij.qoder.util;

import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.qoder.chat.model.ChatSessionContext;
import com.tordenix.intellij.qoder.common.ChatRecentQuery;
import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.qoder.ui.search.QoderToolWindowPanel;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.ChatInputElement;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class RecentQueryUtil {
    private static Logger log = Logger.getInstance(RecentQueryUtil.class);
    /**
     * Per-key cap: when a list already holds 20 entries, the entry at index 0 (the oldest) is
     * removed before the new one is appended.
     */
    private static int RECENT_QUERY_MAX_COUNT = 20;

    /**
     * Saves one asked query under two keys: the tags-plus-text string under the key without tags,
     * and the bare text under the key built from the remaining tags. Returns early when the
     * settings state is missing. The caller's tagList is copied first, so removing a tag below
     * never changes it.
     */
    public static void addRecentQuery(Project project, String query, List<ChatAskTag> tagList) {
        if (CosyPersistentSetting.getInstance().getState() == null) {
            log.warn("CosyPersistentSetting state is null");
            return;
        }
        // build quick key
        List<ChatAskTag> chatAskTags = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(tagList)) {
            chatAskTags.addAll(tagList);
        }
        // build complete query
        StringBuilder completeQuery = new StringBuilder();
        // With a blank query the last tag stands in as the query and leaves the tag list. For tags
        // [A, B] and query "", query becomes "B" and the tags become [A]. completeQuery stays
        // empty, so only "B" is saved, under the key for [A].
        if (StringUtils.isBlank(query) && !CollectionUtils.isEmpty(chatAskTags)) {
            // use tag as query
            query = chatAskTags.get(chatAskTags.size() - 1).getText();
            chatAskTags.remove(chatAskTags.size() - 1);
        } else {
            // Otherwise tags and query are joined by single spaces: tags [A, B] with query "fix"
            // give "A B fix". A separator is added only once something non-blank has been written.
            chatAskTags.forEach(chatAskTag -> {
                if (StringUtils.isNotBlank(completeQuery)) {
                    completeQuery.append(" ");
                }
                completeQuery.append(chatAskTag.getText());
            });
            if (StringUtils.isNotBlank(query)) {
                if (StringUtils.isNotBlank(completeQuery)) {
                    completeQuery.append(" ");
                }
                completeQuery.append(query);
            }
        }
        // A null query with no tag to stand in ends the call here. A blank non-null query goes on,
        // and both saves below ignore it as blank.
        if (query == null) {
            return;
        }
        String key = constructRecentQueryKey(project, null);
        String keyWithTag = constructRecentQueryKey(project, chatAskTags);
        // Example on the chat tab with tags [A, B] and "fix": "A B fix" goes under "proj|uid" and
        // "fix" under "proj|uid|A|B".
        doSaveRecentQuery(key, completeQuery.toString());
        doSaveRecentQuery(keyWithTag, query);
    }

    /**
     * Stores the structured input (elements plus context tags) under the untagged key only;
     * chatAskInput must not be null.
     */
    public static void addRecentComplexQuery(Project project, ChatAskInput chatAskInput) {
        String key = constructRecentQueryKey(project, null);
        doSaveRecentComplexQuery(key, chatAskInput.getChatInputElements(), chatAskInput.getContextTags());
    }

    /**
     * A null key (no login id) or blank text is ignored. If the settings map is missing, a new one
     * is created and written back at the end so the new list is persisted; an existing map is
     * changed in place.
     */
    private static void doSaveRecentQuery(String key, String query) {
        if (key == null || StringUtils.isBlank(query)) {
            return;
        }
        Map<String, List<String>> recentQueries = CosyPersistentSetting.getInstance().getState().getRecentQueries();
        if (recentQueries == null) {
            recentQueries = new HashMap<>();
        }
        if (!recentQueries.containsKey(key)) {
            recentQueries.put(key, new ArrayList<>());
        }
        List<String> queryList = recentQueries.get(key);
        // ignore a repeat of the last query
        if (CollectionUtils.isNotEmpty(queryList) && query.equals(queryList.get(queryList.size() - 1))) {
            return;
        }
        if (queryList.size() >= RECENT_QUERY_MAX_COUNT) {
            queryList.remove(0);
        }
        queryList.add(query);
        CosyPersistentSetting.getInstance().getState().setRecentQueries(recentQueries);
    }

    private static void doSaveRecentComplexQuery(String key, List<ChatInputElement> chatInputElements, List<ChatContextTag> contextTags) {
        CosySetting setting = CosyPersistentSetting.getInstance().getState();
        // The element list must be non-null; an empty one is not stored.
        if (key == null || chatInputElements.isEmpty() || setting == null) {
            return;
        }
        Map<String, List<ChatRecentQuery>> recentQueries = setting.getRecentComplexQueries();
        if (recentQueries == null) {
            recentQueries = new HashMap<>();
        }
        if (!recentQueries.containsKey(key)) {
            recentQueries.put(key, new ArrayList<>());
        }
        ChatRecentQuery chatRecentQuery = new ChatRecentQuery(chatInputElements, contextTags);
        List<ChatRecentQuery> queryList = recentQueries.get(key);
        if (CollectionUtils.isNotEmpty(queryList)) {
            ChatRecentQuery lastQuery = queryList.get(queryList.size() - 1);
            // A duplicate is judged by comparing getInputString of the new entry and the newest
            // stored one, not by comparing their element lists.
            if (chatRecentQuery.getInputString().equals(lastQuery.getInputString())) {
                return;
            }
        }
        // Same rolling cap of 20 as the plain history.
        if (queryList.size() >= RECENT_QUERY_MAX_COUNT) {
            queryList.remove(0);
        }
        queryList.add(chatRecentQuery);
        CosyPersistentSetting.getInstance().getState().setRecentComplexQueries(recentQueries);
    }

    /**
     * Reads the plain history under the key for tagList, where index 0 is the oldest entry and
     * size-1 the newest. Returns null when the state, map or key is missing, or when the index is
     * outside 0..size-1; that last case is logged.
     */
    public static String getRecentQueries(Project project, int index, List<ChatAskTag> tagList) {
        if (CosyPersistentSetting.getInstance().getState() == null) {
            log.warn("CosyPersistentSetting state is null");
            return null;
        }
        String key = constructRecentQueryKey(project, tagList);
        if (key == null) {
            return null;
        }
        Map<String, List<String>> recentQueries = CosyPersistentSetting.getInstance().getState().getRecentQueries();
        if (recentQueries == null) {
            log.warn("recentQueries is null");
            return null;
        }
        if (!recentQueries.containsKey(key)) {
            return null;
        }
        List<String> queries = recentQueries.get(key);
        if (queries.size() <= index || index < 0) {
            log.warn(String.format("index out of range. query count = %d, index = %d", queries.size(), index));
            return null;
        }
        return queries.get(index);
    }

    /**
     * Builds the history key from the cached auth status id, the project name, the tab type from
     * the application-level chat session context (else the default session tab) and the tag texts.
     * The "chat" tab is left out: project "demo", id "42" and tags [X, Y] give "demo|42|X|Y" there
     * and "demo|42|T|X|Y" on a tab T. Without tags these become "demo|42" and "demo|42|T". Returns
     * null when no id is available.
     */
    public static String constructRecentQueryKey(Project project, List<ChatAskTag> tagList) {
        AuthStatus authStatus = LoginUtil.getAuthStatusCacheFirst(project);
        if (authStatus == null || authStatus.getId() == null) {
            log.warn("AuthStatus is null or uid is null, cannot add recent query");
            return null;
        }
        String uid = authStatus.getId();
        String projectName = project.getName();
        ChatSessionContext data = ApplicationManager.getApplication().getUserData(CosyKey.CHAT_SESSION_CONTEXT);
        String currentTab = null != data && null != data.getTabType() ? data.getTabType() : QoderToolWindowPanel.getDefaultSessionTab();
        if (CollectionUtils.isNotEmpty(tagList)) {
            StringBuilder tagBuilder = new StringBuilder();
            for (ChatAskTag tag : tagList) {
                if (tagBuilder.length() > 0) {
                    tagBuilder.append("|");
                }
                tagBuilder.append(tag.getText());
            }
            if ("chat".equals(currentTab)) {
                return String.format("%s|%s|%s", projectName, uid, tagBuilder);
            } else {
                return String.format("%s|%s|%s|%s", projectName, uid, currentTab, tagBuilder);
            }
        } else {
            if ("chat".equals(currentTab)) {
                return String.format("%s|%s", projectName, uid);
            } else {
                return String.format("%s|%s|%s", projectName, uid, currentTab);
            }
        }
    }

    /**
     * 根据{@code curInputElements}过滤需要的recent query.
     * 需要匹配curInputElements，且recent query的长度要比curInputElements的长
     *
     * @param project          项目
     * @param curInputElements recent query要匹配的输入
     * @return 过滤后的recent query
     */
    public static List<ChatRecentQuery> queryRecentComplexQueries(Project project,
                                                                  List<ChatInputElement> curInputElements) {
        CosySetting setting = CosyPersistentSetting.getInstance().getState();
        if (setting == null) {
            return List.of();
        }
        Map<String, List<ChatRecentQuery>> recentQueryMap = setting.getRecentComplexQueries();
        String recentQueryKey = RecentQueryUtil.constructRecentQueryKey(project, null);
        // Looks up the untagged key, the same key addRecentComplexQuery stores under.
        List<ChatRecentQuery> recentQueries = recentQueryMap.get(recentQueryKey);
        if (recentQueries == null || recentQueries.isEmpty()) {
            return List.of();
        }
        if (curInputElements == null || curInputElements.isEmpty()) {
            // With no current input the stored list itself is returned, not a copy, still oldest
            // first.
            return recentQueries;
        }
        List<ChatRecentQuery> matchedQueries = new ArrayList<>();
        for (ChatRecentQuery recentQuery : recentQueries) {
            List<ChatInputElement> chatInputElements = recentQuery.getChatInputElements();
            // recent query的长度比curInputElements要长
            if (CollectionUtils.isEmpty(chatInputElements) || chatInputElements.size() <= curInputElements.size()) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < curInputElements.size(); i++) {
                ChatInputElement chatInputElement = chatInputElements.get(i);
                ChatInputElement curInputElement = curInputElements.get(i);
                if (!chatInputElement.equals(curInputElement)) {
                    match = false;
                    break;
                }
            }
            if (match) {
                matchedQueries.add(recentQuery);
            }
        }
        return matchedQueries;
    }
}
