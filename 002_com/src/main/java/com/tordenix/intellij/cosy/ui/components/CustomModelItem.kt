/*
 * Converts between persisted BYOK model config records and the editable items shown in the UI, in
 * both directions. Loading resolves bilingual display names, parses the JSON extra-field string
 * and merges sensitive values back in through ByokSecureStorage. Saving splits those fields again:
 * sensitive values go to secure storage, and only the remaining fields are kept as JSON, along
 * with a comma-joined list of the sensitive keys. Tags and sensitive keys are stored as
 * comma-separated strings.
 */
package com.tordenix.intellij.cosy.ui.components

import com.tordenix.intellij.cosy.common.ByokModelConfig
import com.tordenix.intellij.cosy.core.lsp.result.ByokConfigResult
import com.tordenix.intellij.cosy.core.lsp.result.ByokDisplayName
import com.tordenix.intellij.cosy.core.lsp.result.ByokModel

/**
 * Holds one model row. Only enabled is mutable, so toggling it changes the item in place, while
 * any other edit needs copy().
 */
data class CustomModelItem(
    val providerKey: String,              // Full provider key
    val providerDisplayName: ByokDisplayName, // Provider display name (bilingual)
    val typeDisplayName: ByokDisplayName = ByokDisplayName(), // Type display name (bilingual)
    val modelKey: String,                 // Model key
    val modelDisplayName: ByokDisplayName, // Model display name (bilingual)
    val tags: List<String> = emptyList(),  // Model tags
    var enabled: Boolean = true,           // Enable/disable toggle
    val extraFields: Map<String, String> = emptyMap()  // ALL extra fields (both sensitive and non-sensitive)
) {
    companion object {

        fun fromByokModelConfigs(configs: List<ByokModelConfig>): List<CustomModelItem> {
            // The global BYOK config is read once per call and reused as a provider-name lookup
            // for every config in the list.
            val byokConfig =
                com.tordenix.intellij.cosy.service.ByokConfigService.getByokConfig()
            val providerDisplayNameLookup = buildProviderDisplayNameLookup(byokConfig)

            return configs.map { cfg ->
                val providerDisplayName = resolveProviderDisplayName(cfg, providerDisplayNameLookup)
                val typeDisplayName = ByokDisplayName().apply {
                    enUs = cfg.typeDisplayNameEn
                    cnZh = cfg.typeDisplayNameZh
                }
                val modelDisplayName = ByokDisplayName().apply {
                    // Each language falls back to the single modelDisplayName when blank; for
                    // example, an empty English name with modelDisplayName "X" gives enUs "X".
                    enUs = cfg.modelDisplayNameEn.ifBlank { cfg.modelDisplayName }
                    cnZh = cfg.modelDisplayNameZh.ifBlank { cfg.modelDisplayName }
                }

                // A blank string or "{}" skips parsing; otherwise every value is turned into a
                // string, and null becomes "".
                val rawExtraFields = if (cfg.extraFields.isNotBlank() && cfg.extraFields != "{}") {
                    com.alibaba.fastjson.JSON.parseObject(cfg.extraFields)
                        .mapValues { it.value?.toString() ?: "" }
                } else {
                    emptyMap()
                }
                // For example, "apiKey, ,token" yields [apiKey, token].
                val sensitiveFieldKeys = cfg.sensitiveFieldKeys.split(",")
                    .map { it.trim() }
                    .filter { it.isNotBlank() }
                val allFields = com.tordenix.intellij.cosy.util.ByokSecureStorage.loadAllFields(
                    cfg.providerKey,
                    cfg.modelKey,
                    rawExtraFields,
                    sensitiveFieldKeys
                )

                // A blank string gives an empty list; items are not trimmed, so "a, b" keeps " b"
                // with its leading space.
                val tags = cfg.tags.let { if (it.isBlank()) emptyList() else it.split(",") }
                CustomModelItem(
                    providerKey = cfg.providerKey,
                    providerDisplayName = providerDisplayName,
                    typeDisplayName = typeDisplayName,
                    modelKey = cfg.modelKey,
                    modelDisplayName = modelDisplayName,
                    tags = tags,
                    enabled = cfg.enabled,
                    extraFields = allFields
                )
            }
        }

        private fun buildProviderDisplayNameLookup(
                byokConfig: ByokConfigResult?
        ): Map<String, ByokDisplayName> {
            // Providers lacking a key or display name are skipped; a later provider with the same
            // key overwrites an earlier one.
            val lookup = linkedMapOf<String, ByokDisplayName>()
            byokConfig?.providers?.forEach { provider ->
                val key = provider.key
                val displayName = provider.displayName
                if (key != null && displayName != null) {
                    lookup[key] = displayName
                }
            }
            return lookup
        }

        /**
         * Precedence is the stored per-language names, then the lookup by providerKey, then
         * providerDisplayName for both languages.
         */
        private fun resolveProviderDisplayName(
                cfg: ByokModelConfig,
                lookup: Map<String, ByokDisplayName>
        ): ByokDisplayName {
            val storedEnUs = cfg.providerDisplayNameEn
            val storedCnZh = cfg.providerDisplayNameZh
            // If either language is stored, a blank one falls back to providerDisplayName, not to
            // the lookup.
            if (storedEnUs.isNotBlank() || storedCnZh.isNotBlank()) {
                return ByokDisplayName().apply {
                    enUs = storedEnUs.ifBlank { cfg.providerDisplayName }
                    cnZh = storedCnZh.ifBlank { cfg.providerDisplayName }
                }
            }

            // The lookup's own ByokDisplayName object is returned, so it is shared with the lookup
            // map.
            lookup[cfg.providerKey]?.let { return it }

            return ByokDisplayName().apply {
                enUs = cfg.providerDisplayName
                cnZh = cfg.providerDisplayName
            }
        }

        /**
         * Reverses fromByokModelConfigs for each item, with the side effect of writing sensitive
         * fields to secure storage.
         */
        fun toByokModelConfigs(items: List<CustomModelItem>): List<ByokModelConfig> {
            return items.map { item ->
                val nonSensitiveFields =
                    com.tordenix.intellij.cosy.util.ByokSecureStorage.saveSensitiveFields(
                        item.providerKey,
                        item.modelKey,
                        item.extraFields
                    )
                // Sensitive keys are chosen here by isSensitiveField for each key, not taken from
                // the sensitiveFieldKeys read on load.
                val sensitiveFieldKeys = item.extraFields.keys
                    .filter { com.tordenix.intellij.cosy.util.ByokSecureStorage.isSensitiveField(it) }
                    .joinToString(",")
                ByokModelConfig(
                    providerKey = item.providerKey,
                    providerDisplayNameEn = item.providerDisplayName.enUs ?: "",
                    providerDisplayNameZh = item.providerDisplayName.cnZh ?: "",
                    typeDisplayNameEn = item.typeDisplayName.enUs ?: "",
                    typeDisplayNameZh = item.typeDisplayName.cnZh ?: "",
                    modelKey = item.modelKey,
                    modelDisplayNameEn = item.modelDisplayName.enUs ?: "",
                    modelDisplayNameZh = item.modelDisplayName.cnZh ?: "",
                    enabled = item.enabled,
                    tags = item.tags.joinToString(","),
                    extraFields = com.alibaba.fastjson.JSON.toJSONString(nonSensitiveFields),
                    sensitiveFieldKeys = sensitiveFieldKeys
                )
            }
        }

        /**
         * Null flags count as false; for example, isVl true and isReasoning null give ["VL"].
         */
        private fun buildTags(model: ByokModel): List<String> {
            val tags = mutableListOf<String>()
            if (model.isVl == true) {
                tags.add("VL")
            }
            if (model.isReasoning == true) {
                tags.add("Reasoning")
            }
            return tags
        }
    }
}
