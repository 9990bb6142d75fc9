/*
 * Keeps one BYOK configuration result in two cache layers: an application-wide user-data slot and
 * a JSON string in the persistent settings. A login notification on a project's message bus starts
 * a fetch through that project's language service. A result with at least one provider is written
 * to both layers. Readers call getByokConfig, which checks memory first and rebuilds it from the
 * persisted JSON when memory is empty. clearCache empties both layers.
 */
package com.tordenix.intellij.cosy.service

import com.alibaba.fastjson.JSON
import com.tordenix.intellij.qoder.common.CosyCacheKeys
import com.tordenix.intellij.qoder.core.Cosy
import com.tordenix.intellij.qoder.core.lsp.LanguageWebSocketService
import com.tordenix.intellij.cosy.core.lsp.params.CheckByokConfigParam
import com.tordenix.intellij.cosy.core.lsp.result.ByokConfigResult
import com.tordenix.intellij.cosy.core.lsp.result.CheckByokConfigResult
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting
import com.tordenix.intellij.qoder.ui.search.topic.AuthLoginNotifier
import com.tordenix.intellij.qoder.util.ThreadUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager

/**
 * ByokConfig 服务
 *
 * 负责：
 * 1. 监听用户登录事件，登录成功后异步获取 ByokConfig
 * 2. 缓存 ByokConfig 结果
 * 3. 提供获取已配置服务商列表的方法
 */
object ByokConfigService {

    private val log = Logger.getInstance(ByokConfigService::class.java)

    /**
     * Only a notification whose status is non-null and logged in starts a fetch. The fetch is
     * handed to ThreadUtil.execute rather than run inside the listener.
     */
    fun registerLoginListener(project: Project) {
        if (project.isDisposed) {
            log.warn("Project is disposed, skip registering login listener")
            return
        }

        try {
            val connection = project.messageBus.connect()
            @Suppress("UnstableApiUsage")
            connection.subscribe(
                AuthLoginNotifier.AUTH_LOGIN_NOTIFICATION,
                AuthLoginNotifier { authStatus ->
                    if (authStatus != null && authStatus.isLoggedIn) {
                        log.info("User logged in, fetching ByokConfig asynchronously")
                        ThreadUtil.execute {
                            fetchAndCacheByokConfig(project)
                        }
                    }
                }
            )
        } catch (e: Exception) {
            log.warn("Failed to register login listener: ${e.message}")
        }
    }

    private fun fetchAndCacheByokConfig(project: Project) {
        val languageService = Cosy.getLanguageService(project)
        refreshByokConfig(languageService)
    }

    /**
     * Asks the language service for the config and caches it only when its provider list is
     * non-empty. A null service, a null or empty result, or an exception all return null and leave
     * both cache layers untouched. Any earlier cached value therefore stays readable through
     * getByokConfig.
     */
    fun refreshByokConfig(languageService: LanguageWebSocketService?): ByokConfigResult? {
        if (languageService == null) {
            log.warn("LanguageService is null, skip fetchByokConfig")
            return null
        }

        try {
            val result = languageService.byokConfig
            if (result != null && !result.providers.isNullOrEmpty()) {
                cacheByokConfig(result)
                log.info("ByokConfig fetched and cached successfully, providers count: ${result.providers?.size}")
                return result
            }
            log.warn("ByokConfig is empty or null, using fallback cache")
        } catch (e: Exception) {
            log.warn("Failed to fetch ByokConfig: ${e.message}", e)
        }
        return null
    }

    /**
     * Reads the in-memory slot first. On a miss it parses the persisted JSON and copies the parsed
     * value back into the slot, so later calls skip parsing. Blank JSON, JSON that fails to parse,
     * or a parse that yields null all return null.
     */
    fun getByokConfig(): ByokConfigResult? {
        val appCache = ApplicationManager.getApplication()
            .getUserData(CosyCacheKeys.KEY_BYOK_CONFIG)
        if (appCache != null) {
            return appCache
        }

        val setting = CosyPersistentSetting.getInstance().state
        if (setting != null) {
            val cachedJson = setting.getCachedByokConfigJson()
            if (!cachedJson.isNullOrBlank()) {
                try {
                    val byokConfig = JSON.parseObject(cachedJson, ByokConfigResult::class.java)
                    if (byokConfig != null) {
                        ApplicationManager.getApplication()
                            .putUserData(CosyCacheKeys.KEY_BYOK_CONFIG, byokConfig)
                        log.info("ByokConfig restored from persistent cache")
                        return byokConfig
                    }
                } catch (e: Exception) {
                    log.warn("Failed to parse cached ByokConfig: ${e.message}")
                }
            }
        }
        return null
    }

    /**
     * The memory slot is set before serialisation, so a failure to serialise or persist still
     * leaves the value available for the rest of the session.
     */
    private fun cacheByokConfig(byokConfig: ByokConfigResult) {
        ApplicationManager.getApplication()
            .putUserData(CosyCacheKeys.KEY_BYOK_CONFIG, byokConfig)

        try {
            val json = JSON.toJSONString(byokConfig)
            CosyPersistentSetting.getInstance().state?.setCachedByokConfigJson(json)
        } catch (e: Exception) {
            log.warn("Failed to cache ByokConfig to setting: ${e.message}")
        }
    }

    /**
     * Delegates to the first open project that has a language service and returns that service's
     * answer. Null comes back only when no open project has one.
     */
    fun checkByokConfig(param: CheckByokConfigParam): CheckByokConfigResult? {
        val projects = ProjectManager.getInstance().openProjects
        for (project in projects) {
            val languageService = Cosy.getLanguageService(project)
            if (languageService != null) {
                return languageService.checkByokConfig(param)
            }
        }
        log.warn("No available LanguageService found, skip checkByokConfig")
        return null
    }

    /**
     * Both layers must be emptied; if the persisted JSON were kept, the next getByokConfig would
     * restore the old config from settings.
     */
    fun clearCache() {
        ApplicationManager.getApplication().putUserData(CosyCacheKeys.KEY_BYOK_CONFIG, null)

        val setting = CosyPersistentSetting.getInstance().state
        setting?.setCachedByokConfigJson(null)
    }
}
