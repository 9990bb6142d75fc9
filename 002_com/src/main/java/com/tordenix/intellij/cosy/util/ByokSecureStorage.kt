package com.tordenix.intellij.cosy.util

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import com.intellij.credentialStore.generateServiceName
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.diagnostic.Logger

/**
 * BYOK 敏感字段安全存储工具类
 *
 * 使用 IDEA PasswordSafe API 存储敏感字段。
 *
 * 敏感字段识别规则：
 * - 字段 key 包含 "key"、"secret"、"password"、"token"、"credential" 等关键词
 * - 或者字段 key 为 "apiKey"、"api_key"
 */
object ByokSecureStorage {
    private val log = Logger.getInstance(ByokSecureStorage::class.java)

    private const val SERVICE_NAME_PREFIX = "QoderByok"

    /** 敏感字段关键词匹配列表 */
    private val SENSITIVE_KEYWORDS = listOf(
        "key",
        "secret",
        "password",
        "token",
        "credential",
        "apikey",
        "api_key"
    )

    /**
     * 判断字段是否为敏感字段
     *
     * @param fieldKey 字段 key
     * @return 是否为敏感字段
     */
    fun isSensitiveField(fieldKey: String): Boolean {
        val lowerKey = fieldKey.lowercase()
        // Substring match on the lowercased key, so "monkey", "tokenizer" or "keyword" also count
        // as sensitive; "apiKey" already matches "key".
        return SENSITIVE_KEYWORDS.any { lowerKey.contains(it) }
    }

    /**
     * 创建 CredentialAttributes
     */
    private fun createCredentialAttributes(providerKey: String, modelKey: String, fieldKey: String): CredentialAttributes {
        // Provider, model and field are joined with ':', so keys containing ':' can map two
        // different triples to the same entry.
        return CredentialAttributes(generateServiceName(SERVICE_NAME_PREFIX, "$providerKey:$modelKey:$fieldKey"))
    }

    /**
     * 存储敏感字段
     *
     * @param providerKey 厂商 key
     * @param modelKey 模型 key
     * @param fieldKey 字段 key
     * @param value 字段值
     */
    fun saveSensitiveField(providerKey: String, modelKey: String, fieldKey: String, value: String?) {
        // Null or blank values are skipped, not stored, so an existing stored value is kept rather
        // than cleared; use removeSensitiveField to clear it.
        if (value.isNullOrBlank()) return

        try {
            val attributes = createCredentialAttributes(providerKey, modelKey, fieldKey)
            // The value goes in the password slot with an empty user name; getSensitiveField reads
            // back only the password.
            PasswordSafe.instance.set(attributes, Credentials("", value))
            log.info("Saved sensitive field: $fieldKey for $providerKey:$modelKey")
        } catch (e: Exception) {
            log.warn("Failed to save sensitive field: $fieldKey", e)
        }
    }

    /**
     * 读取敏感字段
     *
     * @param providerKey 厂商 key
     * @param modelKey 模型 key
     * @param fieldKey 字段 key
     * @return 字段值，如果不存在则返回 null
     */
    fun getSensitiveField(providerKey: String, modelKey: String, fieldKey: String): String? {
        // Returns null both when nothing is stored and when the read throws.
        return try {
            val attributes = createCredentialAttributes(providerKey, modelKey, fieldKey)
            PasswordSafe.instance.getPassword(attributes)
        } catch (e: Exception) {
            log.warn("Failed to get sensitive field: $fieldKey", e)
            null
        }
    }

    /**
     * 删除敏感字段
     *
     * @param providerKey 厂商 key
     * @param modelKey 模型 key
     * @param fieldKey 字段 key
     */
    fun removeSensitiveField(providerKey: String, modelKey: String, fieldKey: String) {
        try {
            val attributes = createCredentialAttributes(providerKey, modelKey, fieldKey)
            // Setting null credentials deletes the entry.
            PasswordSafe.instance.set(attributes, null)
            log.info("Removed sensitive field: $fieldKey for $providerKey:$modelKey")
        } catch (e: Exception) {
            log.warn("Failed to remove sensitive field: $fieldKey", e)
        }
    }

    /**
     * 批量存储敏感字段
     *
     * @param providerKey 厂商 key
     * @param modelKey 模型 key
     * @param extraFields 扩展字段 Map
     * @return 仅包含非敏感字段的 Map
     */
    fun saveSensitiveFields(
        providerKey: String,
        modelKey: String,
        extraFields: Map<String, String>
    ): Map<String, String> {
        val nonSensitiveFields = mutableMapOf<String, String>()

        // A sensitive field is dropped from the returned map even when its save was skipped or
        // failed, so a blank sensitive value is lost.
        for ((fieldKey, value) in extraFields) {
            if (isSensitiveField(fieldKey)) {
                saveSensitiveField(providerKey, modelKey, fieldKey, value)
            } else {
                nonSensitiveFields[fieldKey] = value
            }
        }

        return nonSensitiveFields
    }

    /**
     * 合并敏感字段和非敏感字段
     *
     * @param providerKey 厂商 key
     * @param modelKey 模型 key
     * @param nonSensitiveFields 非敏感字段
     * @param sensitiveFieldKeys 敏感字段 key 列表
     * @return 合并后的字段 Map
     */
    fun loadAllFields(
        providerKey: String,
        modelKey: String,
        nonSensitiveFields: Map<String, String>,
        sensitiveFieldKeys: List<String>
    ): Map<String, String> {
        val allFields = nonSensitiveFields.toMutableMap()

        // Each stored value overwrites a same-named key from nonSensitiveFields; missing or blank
        // ones leave the map entry as it was.
        for (fieldKey in sensitiveFieldKeys) {
            val value = getSensitiveField(providerKey, modelKey, fieldKey)
            if (!value.isNullOrBlank()) {
                allFields[fieldKey] = value
            }
        }

        return allFields
    }
}
