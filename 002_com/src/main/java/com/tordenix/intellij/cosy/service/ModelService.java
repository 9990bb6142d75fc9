/*
 * Singleton cache of chat models per session type, filled from the project's language service.
 * Reads refetch when the cache is older than five minutes or lacks the session type. fetchModel
 * holds the write lock for the whole remote query, and it returns the current cache instead of
 * querying again when the last attempt was under three seconds ago. updateModelMap and
 * refreshModel each replace the whole cache. getSelectionModelItem picks the persisted choice for
 * the project and session type, or else the first model, or else a built-in "auto" entry.
 */
package com.tordenix.intellij.cosy.service;

import com.tordenix.intellij.cosy.common.CosySetting;
import com.tordenix.intellij.cosy.core.Cosy;
import com.tordenix.intellij.cosy.core.lsp.LanguageWebSocketService;
import com.tordenix.intellij.cosy.core.lsp.model.model.ChatModelItem;
import com.tordenix.intellij.cosy.core.lsp.model.model.ModelSource;
import com.tordenix.intellij.cosy.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.cosy.util.ModelUtil;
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
import org.apache.commons.lang3.StringUtils;

public class ModelService {
    private static final Logger LOGGER = Logger.getInstance(ModelService.class);

    /**
     * 300000 ms, which is five minutes. A read after this long since the last successful update
     * triggers a refetch.
     */
    private static final int CACHE_MODEL_LIST_TIME = 300000;

    /**
     * 3秒内重复拉取模型列表
     */
    private static final int REPEAT_FETCH_MODEL_LIST_TIME = 3000;

    /**
     * Prepended once to the display names of organization-sourced models.
     */
    private static final String PREFIX_ORG_MODEL = "(org)";

    /**
     * 会话模型Map
     */
    private Map<String, LinkedHashMap<String, ChatModelItem>> modelMap = new ConcurrentHashMap<>();

    /**
     * model 拉取时间戳，用于 modelMap 缓存失效
     */
    private AtomicLong fetchModelTimestamp = new AtomicLong(0);

    /**
     * Set on every fetch attempt that passes the throttle, including ones that later fail. It is
     * read and written only under the write lock.
     */
    private long lastFetchModelTimestamp = 0;

    /**
     * Reentrant, so fetchModel can call updateModelMap while it already holds the write lock.
     */
    private ReadWriteLock readWriteLock = new ReentrantReadWriteLock();

    @Getter
    private static ModelService instance = new ModelService();

    private ModelService() {
    }

    /**
     * 获取会话模型实例
     */
    public LinkedHashMap<String, ChatModelItem> getModelMap(Project project, String sessionType) {
        // 超时重新拉取
        if ((System.currentTimeMillis() - fetchModelTimestamp.get() > CACHE_MODEL_LIST_TIME) || !modelMap.containsKey(sessionType)) {
            // The staleness check runs without the lock. Two readers may both call fetchModel, and
            // the throttle then turns the second call into a cache read.
            fetchModel(project);
        }
        readWriteLock.readLock().lock();
        try {
            // Returns the live inner map, not a copy. The result is null if the session type is
            // still missing after the fetch.
            return modelMap.get(sessionType);
        } finally {
            readWriteLock.readLock().unlock();
        }
    }

    /**
     * Unlike getModelMap, this copies the items into a new list and returns null when no models
     * exist for the session type.
     */
    public List<ChatModelItem> getModelList(Project project, String sessionType) {
        // 超时重新拉取
        if ((System.currentTimeMillis() - fetchModelTimestamp.get() > CACHE_MODEL_LIST_TIME) || !modelMap.containsKey(sessionType)) {
            fetchModel(project);
        }
        readWriteLock.readLock().lock();
        try {
            // 拉取模型后没有模型
            if (!modelMap.containsKey(sessionType)) {
                return null;
            }
            // 遍历会话模型实例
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
     * 拉取model list
     */
    public Map<String, List<ChatModelItem>> fetchModel(Project project) {
        // Readers block for the whole remote query, which passes 1500L to queryModels.
        readWriteLock.writeLock().lock();
        try {
            LOGGER.info("start to fetch model for project " + project.getName());
            // Throttle example: an attempt at t=10000 followed by a call at t=12000 gives 2000 <
            // 3000, so the cached snapshot is returned. With an empty cache the throttle never
            // applies.
            if (!modelMap.isEmpty() && (System.currentTimeMillis() - lastFetchModelTimestamp) < REPEAT_FETCH_MODEL_LIST_TIME) {
                LOGGER.warn("fetch model repeat, ignore");
                return convertModelList();
            }
            // Stamped before the Cosy and service checks, so a failed attempt still starts the
            // three-second window.
            lastFetchModelTimestamp = System.currentTimeMillis();
            if (!Cosy.INSTANCE.checkCosy(project)) {
                return null;
            }
            LanguageWebSocketService service = Cosy.INSTANCE.getLanguageService(project);
            if (service == null) {
                return null;
            }
            Map<String, List<ChatModelItem>> modelList = service.queryModels(1500L);
            boolean updated = updateModelMap(modelList);
            // The raw server map is returned only when it replaced the cache. An empty response
            // leaves the old cache in place and yields null.
            return updated ? modelList : null;
        } catch (Exception e) {
            LOGGER.warn("fetch model error", e);
        } finally {
            readWriteLock.writeLock().unlock();
        }

        return null;
    }

    /**
     * A null or empty input returns false and keeps the existing cache. Otherwise the cache is
     * cleared and rebuilt from the input.
     */
    public boolean updateModelMap(Map<String, List<ChatModelItem>> modelList) {
        readWriteLock.writeLock().lock();
        try {
            if (MapUtils.isEmpty(modelList)) {
                return false;
            }
            // 清除原有缓存
            modelMap.clear();
            // 赋值当前session列表
            for (Map.Entry<String, List<ChatModelItem>> entry : modelList.entrySet()) {
                LOGGER.info("query model:" + entry.getKey() + " " + entry.getValue().stream().map(ChatModelItem::getKey).collect(Collectors.toList()));
                LinkedHashMap<String, ChatModelItem> itemMap = new LinkedHashMap<>();
                for (ChatModelItem modelItem : entry.getValue()) {
                    // 组织的模型，名称加前缀
                    if (ModelSource.ORGANIZATION.getSource().equals(modelItem.getSource()) && !modelItem.getDisplayName().startsWith(PREFIX_ORG_MODEL)) {
                        modelItem.setDisplayName(PREFIX_ORG_MODEL + modelItem.getDisplayName());
                    }
                    itemMap.put(modelItem.getKey(), modelItem);
                }
                modelMap.put(entry.getKey(), itemMap);
            }
            // 更新拉取模型信息
            fetchModelTimestamp.getAndSet(System.currentTimeMillis());
            return true;
        } catch (Exception e) {
            LOGGER.warn("update model map error", e);
            return true;
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    /**
     * Called from fetchModel while it holds the write lock. It copies each session type's items
     * into new lists in stored order.
     */
    private Map<String, List<ChatModelItem>> convertModelList() {
        Map<String, List<ChatModelItem>> modelList = new HashMap<>();
        for (Map.Entry<String, LinkedHashMap<String, ChatModelItem>> entry : modelMap.entrySet()) {
            List<ChatModelItem> chatModelItems = new ArrayList<>();
            for (Map.Entry<String, ChatModelItem> itemEntry : entry.getValue().entrySet()) {
                chatModelItems.add(itemEntry.getValue());
            }
            modelList.put(entry.getKey(), chatModelItems);
        }
        return modelList;
    }

    /**
     * Zeroing both timestamps makes the next read refetch and lets that fetch skip the throttle.
     */
    public void clearCache() {
        readWriteLock.writeLock().lock();
        try {
            // 清除原有缓存
            modelMap.clear();
            // 重置拉取模型信息
            fetchModelTimestamp.getAndSet(0L);
            lastFetchModelTimestamp = 0;
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    /**
     * 刷新缓存的 model List
     */
    public void refreshModel(Map<String, List<ChatModelItem>> modelList) {
        // Unlike updateModelMap, this does no empty check and adds no "(org)" prefix. An empty
        // input leaves the cache empty yet stamped fresh, so reads refetch only through the
        // missing-session-type check.
        readWriteLock.writeLock().lock();
        try {
            // 清除原有缓存
            modelMap.clear();
            // 赋值当前session列表
            for (Map.Entry<String, List<ChatModelItem>> entry : modelList.entrySet()) {
                LOGGER.info("refresh model:" + entry.getKey() + " " + entry.getValue().stream().map(ChatModelItem::getKey).collect(Collectors.toList()));
                LinkedHashMap<String, ChatModelItem> itemMap = new LinkedHashMap<>();
                for (ChatModelItem modelItem : entry.getValue()) {
                    itemMap.put(modelItem.getKey(), modelItem);
                }
                modelMap.put(entry.getKey(), itemMap);
            }
            // 更新拉取模型信息
            fetchModelTimestamp.getAndSet(System.currentTimeMillis());
        } catch (Exception e) {
            LOGGER.warn("refresh model error", e);
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }


    /**
     * 获取选中的会话模型实例
     */
    public ChatModelItem getSelectionModelItem(Project project, String sessionType) {
        sessionType = ModelUtil.convertSessionType(project, sessionType);
        LinkedHashMap<String, ChatModelItem> modelMap = getModelMap(project, sessionType);
        LOGGER.info("get model list: " + (modelMap != null ? modelMap.keySet() : "null") + " for sessionType:" + sessionType);
        // With no models, a one-entry map keyed "default" holds an "auto" item, so selection
        // always has a candidate.
        if (MapUtils.isEmpty(modelMap)) {
            modelMap = new LinkedHashMap<>();
            modelMap.put("default", ChatModelItem.builder().key("auto").displayName("Auto").format("openai").isVl(true).isReasoning(false).source("system").baseUrl("").build());
        }
        // 遍历判断是否有配置选中模型
        ChatModelItem selectModel = null;
        CosySetting cosySetting = CosyPersistentSetting.getInstance().getState();
        if (cosySetting != null && cosySetting.getChatModelSelected() != null) {
            // Looks up by buildModelKey. For example, project URL "/work/demo" with type "chat"
            // gives "/work/demo-chat".
            String configModelKey = cosySetting.getChatModelSelected().get(buildModelKey(project, sessionType));
            LOGGER.info("get config model key for " + sessionType + " is " + configModelKey);
            // A stored key that no longer appears among the current models is ignored, and the
            // first model is used instead.
            if (StringUtils.isNotBlank(configModelKey) && modelMap.containsKey(configModelKey)) {
                selectModel = modelMap.get(configModelKey);
            }
        }
        // 没有指定模型
        if (selectModel == null && !modelMap.isEmpty()) {
            LOGGER.info("get first model for sessionType:" + sessionType);
            Map.Entry<String, ChatModelItem> firstEntry = modelMap.entrySet().iterator().next();
            selectModel = firstEntry.getValue();
        }
        return selectModel;
    }

    public static String buildModelKey(Project project, String sessionType) {
        // A null project yields keys such as "null-chat", so a selection can still be stored
        // without a project.
        return (null == project ? "null" : project.getPresentableUrl()) + "-" + sessionType;
    }
}
