/*
 * Keeps one application-wide ByokConfigResult in two layers: Application user data under
 * CosyCacheKeys.KEY_BYOK_CONFIG, and a JSON string in CosyPersistentSetting. A per-project login
 * subscription triggers a fetch from that project's language service. Only a result with at least
 * one provider overwrites both layers. Readers call getByokConfig, which falls back to parsing the
 * stored JSON and promotes the result into user data. checkByokConfig borrows an open project's
 * language service, and clearCache empties both layers.
 */
package com.tordenix.intellij.cosy.service

import com.tordenix.intellij.qoder.common.CosyCacheKeys
import com.tordenix.intellij.qoder.core.Cosy
import com.tordenix.intellij.cosy.core.lsp.params.CheckByokConfigParam
import com.tordenix.intellij.cosy.core.lsp.result.ByokConfigResult
import com.tordenix.intellij.cosy.core.lsp.result.CheckByokConfigResult
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting
import com.tordenix.intellij.qoder.ui.search.topic.AuthLoginNotifier
import com.tordenix.intellij.qoder.util.ThreadUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

/**
 * BYOK（Bring Your Own Key）配置服务
 * <p>
 * 核心功能：
 * 1. 监听登录成功事件，异步获取 ByokConfig
 * 2. 缓存 ByokConfig 到 Application UserData + CosyPersistentSetting
 * 3. 重启后从 CosyPersistentSetting 恢复缓存
 */
object ByokConfigService {

    private val log = Logger.getInstance(ByokConfigService::class.java)

    /**
     * 注册登录监听器，登录成功后自动拉取 ByokConfig
     */
    fun registerLoginListener(project: Project) {
        if (project.isDisposed) {
            log.warn("Project is disposed, skip registering login listener")
            return
        }

        try {
            // Each call opens a new message bus connection, so registering twice for one project
            // makes every login fetch twice.
            project.messageBus.connect().subscribe(
                AuthLoginNotifier.AUTH_LOGIN_NOTIFICATION,
                AuthLoginNotifier { status ->
                    if (status != null && status.isLoggedIn) {
                        // Only a non-null status with isLoggedIn starts a fetch, and the fetch is
                        // passed to ThreadUtil.execute rather than run inside the listener.
                        log.info("User logged in, fetching ByokConfig asynchronously")
                        ThreadUtil.execute {
                            fetchAndCacheByokConfig(project)
                        }
                    }
                }
            )
        } catch (e: Exception) {
            // Failures are logged and swallowed, so the project simply goes without automatic
            // fetching.
            log.warn("Failed to register login listener: ${e.message}")
        }
    }

    /**
     * 从 Agent 拉取 ByokConfig 并缓存
     */
    private fun fetchAndCacheByokConfig(project: Project) {
        val languageService = Cosy.getLanguageService(project)
        if (languageService == null) {
            log.warn("LanguageService is null, skip fetchByokConfig")
            return
        }

        try {
            val byokConfig = languageService.getByokConfig()
            // A null config, or a null or empty provider list, leaves both cache layers untouched,
            // so the previous value keeps being served.
            if (byokConfig != null && byokConfig.getProviders() != null && !byokConfig.getProviders().isEmpty()) {
                cacheByokConfig(byokConfig)
                log.info("ByokConfig fetched and cached successfully, providers count: ${byokConfig.getProviders()?.size}")
            } else {
                log.warn("ByokConfig is empty or null, using fallback cache")
            }
        } catch (e: Exception) {
            // Exceptions from the language service are logged with their stack trace and likewise
            // leave the cache as it was.
            log.warn("Failed to fetch ByokConfig: ${e.message}", e)
        }
    }

    /**
     * 获取缓存的 ByokConfig
     * 优先返回内存缓存，若无则从 CosyPersistentSetting 恢复
     */
    fun getByokConfig(): ByokConfigResult? {
        var config = ApplicationManager.getApplication()
            .getUserData<ByokConfigResult>(CosyCacheKeys.KEY_BYOK_CONFIG)
        // A hit here skips JSON parsing entirely. After a restart the user data is empty, so the
        // first call takes the persistent path.
        if (config != null) {
            return config
        }

        // 从持久存储恢复
        val setting = CosyPersistentSetting.getInstance().getState()
        if (setting != null) {
            val cachedJson = setting.cachedByokConfigJson
           if (!cachedJson.isNullOrBlank()) {
                try {
                    // fastjson maps the stored text back to ByokConfigResult; malformed text
                    // throws, is caught below, and the method ends by returning null.
                    config = com.alibaba.fastjson.JSON.parseObject(cachedJson, ByokConfigResult::class.java)
                    if (config != null) {
                        // Promoting the parsed value into user data lets later calls return it
                        // from memory without parsing again.
                        ApplicationManager.getApplication()
                            .putUserData(CosyCacheKeys.KEY_BYOK_CONFIG, config)
                        log.info("ByokConfig restored from persistent cache")
                        return config
                    }
                } catch (e: Exception) {
                    log.warn("Failed to parse cached ByokConfig: ${e.message}")
                }
            }
        }

        return null
    }

    /**
     * 缓存 ByokConfig 到 Application UserData + CosyPersistentSetting
     */
    private fun cacheByokConfig(config: ByokConfigResult) {
        // Memory is written first, so callers in this session see the new config even if the JSON
        // serialization below fails.
        ApplicationManager.getApplication()
            .putUserData(CosyCacheKeys.KEY_BYOK_CONFIG, config)

        // 持久化到 CosyPersistentSetting，重启后可恢复
        try {
            val json = com.alibaba.fastjson.JSON.toJSONString(config)
            val setting = CosyPersistentSetting.getInstance().getState()
            if (setting != null) {
                // The setting state object is changed in place, and getByokConfig reads this same
                // field when memory is empty.
                setting.cachedByokConfigJson= json
            }
        } catch (e: Exception) {
            log.warn("Failed to cache ByokConfig to setting: ${e.message}")
        }
    }

    /**
     * 检查 BYOK 配置有效性
     * 使用第一个可用的 Project 来调用
     */
    fun checkByokConfig(param: CheckByokConfigParam): CheckByokConfigResult? {
        // 找到一个可用的 project 来发送请求
        val openProjects = com.intellij.openapi.project.ProjectManager.getInstance().getOpenProjects()
        // Projects are tried in the order ProjectManager returns them. The first one with a
        // language service answers, and its result is returned without trying other projects, even
        // when it is null.
        for (project in openProjects) {
            val languageService = Cosy.getLanguageService(project)
            if (languageService != null) {
                return languageService.checkByokConfig(param)
            }
        }
        log.warn("No available LanguageService found, skip checkByokConfig")
        return null
    }

    /**
     * 清除 ByokConfig 缓存
     */
    fun clearCache() {
        // Both layers must be cleared; clearing only user data would let getByokConfig restore the
        // old config from the persisted JSON on its next call.
        ApplicationManager.getApplication()
            .putUserData(CosyCacheKeys.KEY_BYOK_CONFIG, null)

        val setting = CosyPersistentSetting.getInstance().getState()
        if (setting != null) {
            setting.cachedByokConfigJson = null
        }
    }
}
