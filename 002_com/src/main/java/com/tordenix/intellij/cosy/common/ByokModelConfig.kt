/*
 * Holds one provider-and-model configuration as mutable properties, with English and Chinese
 * display names, an enabled flag, and tags, extra fields and sensitive field keys stored as
 * strings; each constructor parameter is copied into a var of the same name.
 */
package com.tordenix.intellij.cosy.common

class ByokModelConfig(
    providerKey: String,
    providerDisplayNameEn: String,
    providerDisplayNameZh: String,
    typeDisplayNameEn: String = "",
    typeDisplayNameZh: String = "",
    modelKey: String,
    modelDisplayNameEn: String,
    modelDisplayNameZh: String,
    enabled: Boolean = true,
    tags: String = "",
    extraFields: String = "{}",
    sensitiveFieldKeys: String = ""
) {
    /**
     * Passes empty strings for all eight leading parameters, so enabled stays true, extraFields
     * stays "{}" and every other string is empty.
     */
    constructor() : this("", "", "", "", "", "", "", "")

    var providerKey: String = providerKey

    // Defaults to the English display name
    var providerDisplayName: String = providerDisplayNameEn
    /**
     * Set separately from providerDisplayName, so changing either one later leaves the other
     * unchanged.
     */
    var providerDisplayNameEn: String = providerDisplayNameEn
    var providerDisplayNameZh: String = providerDisplayNameZh
    var typeDisplayNameEn: String = typeDisplayNameEn
    var typeDisplayNameZh: String = typeDisplayNameZh

    var modelKey: String = modelKey

    // Defaults to the English display name
    var modelDisplayName: String = modelDisplayNameEn
    var modelDisplayNameEn: String = modelDisplayNameEn
    var modelDisplayNameZh: String = modelDisplayNameZh

    var enabled: Boolean = enabled
    var tags: String = tags
    var extraFields: String = extraFields
    var sensitiveFieldKeys: String = sensitiveFieldKeys
}
