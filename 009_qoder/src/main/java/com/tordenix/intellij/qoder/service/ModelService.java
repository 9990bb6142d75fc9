/*
 * Caches the chat models available for each session type, pulled from the language service, and
 * serves them in the order received. getModelMap and getModelList call fetchModel when the cache
 * is older than five minutes or lacks the requested type. fetchModel throttles repeated server
 * queries and passes the results to updateModelMap, while refreshModel replaces the cache with
 * lists supplied by the caller. Every mutation runs under the write lock of a single read-write
 * lock, and the singleton shares one cache across all projects.
 */
package com.tordenix.intellij.qoder.service;

import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.LanguageWebSocketService;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModelItem;
import com.tordenix.intellij.qoder.core.lsp.model.model.ModelSource;
import com.tordenix.intellij.qoder.util.ModelUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import lombok.Getter;

import org.apache.commons.collections4.MapUtils;

public class ModelService {
    private static final Logger LOGGER = Logger.getInstance(ModelService.class);

    /**
     * Cache lifetime in milliseconds: 1000 * 60 * 5 = 300000, five minutes.
     */
    private static final int CACHE_MODEL_LIST_TIME = 1000 * 60 * 5;
    /**
     * Minimum gap between server queries in fetchModel: 3000 ms.
     */
    private static final int REPEAT_FETCH_MODEL_LIST_TIME = 1000 * 3;

    /**
     * Added to the display names of organization-sourced models, e.g. "Foo" becomes "(org)Foo".
     */
    private static final String PREFIX_ORG_MODEL = "(org)";

    /**
     * Maps each session type to its models keyed by model key. The LinkedHashMap keeps insertion
     * order, so its first entry is the pick in getSelectionModelItem.
     */
    private Map<String, LinkedHashMap<String, ChatModelItem>> modelMap = new ConcurrentHashMap<>();
    /**
     * Time of the last successful cache fill, used to judge staleness. clearCache resets it to 0
     * to force a fetch.
     */
    private AtomicLong fetchModelTimestamp = new AtomicLong(0L);
    /**
     * Time of the last fetch attempt, successful or not. It is only touched under the write lock
     * and drives the throttle.
     */
    private long lastFetchModelTimestamp = 0;

    private ReadWriteLock readWriteLock = new ReentrantReadWriteLock();

    @Getter
    private static ModelService instance = new ModelService();

    private ModelService() {
    }

    /**
     * The staleness check runs outside the lock, so concurrent callers may both call fetchModel;
     * the throttle there stops the second from querying again. Returns null if the type is still
     * absent after the fetch.
     */
    public LinkedHashMap<String, ChatModelItem> getModelMap(Project project, String sessionType) {
        // 从缓存中读取模型，存在则按分类返回
        if (System.currentTimeMillis() - fetchModelTimestamp.get() > CACHE_MODEL_LIST_TIME || !modelMap.containsKey(sessionType)) {
            fetchModel(project);
        }

        readWriteLock.readLock().lock();
        try {
            // 按分类返回
            return modelMap.get(sessionType);
        } finally {
            readWriteLock.readLock().unlock();
        }
    }

    public List<ChatModelItem> getModelList(Project project, String sessionType) {
        // 从缓存中读取模型，存在则按分类返回
        if (System.currentTimeMillis() - fetchModelTimestamp.get() > CACHE_MODEL_LIST_TIME || !modelMap.containsKey(sessionType)) {
            fetchModel(project);
        }

        readWriteLock.readLock().lock();
        try {
            // 按分类返回
            if (!modelMap.containsKey(sessionType)) {
                // A failed or empty fetch leaves the type absent, so callers get null rather than
                // an empty list.
                return null;
            }
            List<ChatModelItem> result = new ArrayList<>();
            for (Map.Entry<String, ChatModelItem> entry : modelMap.get(sessionType).entrySet()) {
                result.add(entry.getValue());
            }
            return result;
        } finally {
            readWriteLock.readLock().unlock();
        }
    }

    /**
     * 从服务器拉取模型列表，更新模型列表
     * @param project 项目
     */
    public Map<String, List<ChatModelItem>> fetchModel(Project project) {
        readWriteLock.writeLock().lock();
        try {
            LOGGER.info("start to fetch model for project " + project.getName());
            // With a non-empty cache and the last attempt under 3000 ms ago, returns a snapshot of
            // the cache without a server call. Example: after an attempt at t=10000, a call at
            // t=12000 gets the snapshot and one at t=13500 queries again.
            if (!modelMap.isEmpty() && System.currentTimeMillis() - lastFetchModelTimestamp < REPEAT_FETCH_MODEL_LIST_TIME) {
                LOGGER.warn("fetch model repeat, ignore");
                return convertModelList();
            }
            // Recorded before the query, so a failed attempt still counts for the throttle.
            lastFetchModelTimestamp = System.currentTimeMillis();

            // 从服务器拉取模型列表，更新模型列表
            if (!Cosy.INSTANCE.checkCosy(project)) {
                return null;
            }
            LanguageWebSocketService languageService = Cosy.INSTANCE.getLanguageService(project);
            if (languageService == null) {
                return null;
            }
            // updateModelMap takes the write lock again while this thread already holds it, which
            // the reentrant lock allows.
            Map<String, List<ChatModelItem>> modelList = languageService.queryModels(1500L);
            // 更新模型列表
            boolean updated = updateModelMap(modelList);
            // Returns the server map only when it replaced the cache. Null covers a failed check,
            // no service, an empty result or an exception.
            return updated ? modelList : null;
        } catch (Exception e) {
            LOGGER.warn("fetch model error", e);
            return null;
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    /**
     * 更新modelMap, 返回是否更新成功
     * @param modelList 模型列表
     * @return 是否更新
     */
    public boolean updateModelMap(Map<String, List<ChatModelItem>> modelList) {
        readWriteLock.writeLock().lock();
        try {
            // A null or empty list leaves the cache untouched and returns false.
            if (MapUtils.isEmpty(modelList)) {
                return false;
            }
            // The whole cache is rebuilt, so session types missing from the new list disappear.
            modelMap.clear();
            for (Map.Entry<String, List<ChatModelItem>> entry : modelList.entrySet()) {
                LOGGER.info("query model:" + entry.getKey() + " " + entry.getValue().stream().map(ChatModelItem::getKey).collect(Collectors.toList()));
                LinkedHashMap<String, ChatModelItem> itemMap = new LinkedHashMap<>();
                for (ChatModelItem modelItem : entry.getValue()) {
                    // The startsWith check keeps the prefix from doubling when the same item
                    // objects come in again. A duplicate key replaces the earlier item but keeps
                    // the earlier item's position.
                    if (ModelSource.ORGANIZATION.getSource().equals(modelItem.getSource())
                            && !modelItem.getDisplayName().startsWith(PREFIX_ORG_MODEL)) {
                        modelItem.setDisplayName(PREFIX_ORG_MODEL + modelItem.getDisplayName());
                    }
                    itemMap.put(modelItem.getKey(), modelItem);
                }
                modelMap.put(entry.getKey(), itemMap);
            }

            fetchModelTimestamp.getAndSet(System.currentTimeMillis());
            return true;
        } catch (Exception e) {
            LOGGER.warn("update model map error", e);
            return true;
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    private Map<String, List<ChatModelItem>> convertModelList() {
        Map<String, List<ChatModelItem>> modelList = new HashMap<>();
        for (Map.Entry<String, LinkedHashMap<String, ChatModelItem>> entry : modelMap.entrySet()) {
            List<ChatModelItem> chatModelItems = new ArrayList<>();
            for (Map.Entry<String, ChatModelItem> itemEntry:entry.getValue().entrySet()) {
                chatModelItems.add(itemEntry.getValue());
            }
            modelList.put(entry.getKey(), chatModelItems);
        }
        return modelList;
    }

    /**
     * 清空模型缓存
     */
    public void clearCache() {
        // With fetchModelTimestamp at 0 every read sees the cache as stale, so the next
        // getModelMap or getModelList triggers a fetch.
        readWriteLock.writeLock().lock();
        try {
            modelMap.clear();
            fetchModelTimestamp.getAndSet(0L);
            // 重置时间戳，以便下次能立即重新拉取
            lastFetchModelTimestamp = 0;
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    /**
     * Rebuilds the cache from the given lists as they are, without the empty check or the (org)
     * prefixing of updateModelMap, and marks it fresh. An empty map leaves the cache empty, so
     * later reads still fetch because the type is missing.
     */
    public void refreshModel(Map<String, List<ChatModelItem>> modelList) {
        readWriteLock.writeLock().lock();
        try {
            modelMap.clear();
            for (Map.Entry<String, List<ChatModelItem>> entry : modelList.entrySet()) {
                LOGGER.info("refresh model:" + entry.getKey() + " " + entry.getValue().stream().map(ChatModelItem::getKey).collect(Collectors.toList()));
                LinkedHashMap<String, ChatModelItem> itemMap = new LinkedHashMap<>();
                for (ChatModelItem modelItem : entry.getValue()) {
                    itemMap.put(modelItem.getKey(), modelItem);
                }
                modelMap.put(entry.getKey(), itemMap);
            }

            fetchModelTimestamp.getAndSet(System.currentTimeMillis());
        } catch (Exception e) {
            LOGGER.warn("refresh model error", e);
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    public ChatModelItem getSelectionModelItem(Project project, String sessionType) {
        sessionType = ModelUtil.convertSessionType(project, sessionType);
        LinkedHashMap<String, ChatModelItem> modelMap = getModelMap(project, sessionType);
        LOGGER.info("get model list: " + (modelMap == null ? "null":modelMap.keySet()) + " for sessionType:" + sessionType);
        // With no models, falls back to a built-in item with key "auto" and display name "Auto".
        // This placeholder is not stored in the cache.
        if (MapUtils.isEmpty(modelMap)) {
            // 如果返回空,则返回一个默认model
            modelMap = new LinkedHashMap<>();
            modelMap.put("default", ChatModelItem.builder().key("auto").displayName("Auto").format("openai").isVl(true)
                    .isReasoning(false).source("system").baseUrl("").build());
        }
        LOGGER.info("get first model for sessionType:" + sessionType);
        // Picks the first model in insertion order; the map is never empty at this point.
        return modelMap.entrySet().iterator().next().getValue();
    }

    /**
     * Joins the project's presentable URL and the session type with a hyphen, e.g. "/work/demo"
     * and "chat" give "/work/demo-chat"; a null project gives "null-chat".
     */
    public static String buildModelKey(Project project, String sessionType) {
        return (null == project ? "null" : project.getPresentableUrl()) + "-" + sessionType;
    }
}
