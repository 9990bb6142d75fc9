/*
 * Holds a two-language label read from snake_case JSON keys and picks the entry matching the
 * persisted display language.
 */
package com.tordenix.intellij.cosy.core.lsp.result

import com.alibaba.fastjson.annotation.JSONField
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting
import com.google.gson.annotations.SerializedName

class ByokDisplayName {
    @SerializedName("en_us")
    var enUs: String? = null
    @SerializedName("cn_zh")
    var cnZh: String? = null

    /**
     * 按当前 IDE 显示语言选择对应名称；另一语言缺失时回退。
     * 该字段不参与 JSON (反)序列化。
     */
    @get:JSONField(serialize = false, deserialize = false)
    val localizedName: String
        get() {
            val lang = CosyPersistentSetting.getInstance()?.state?.displayLanguage ?: "en"
            // If settings or state are absent the language counts as "en"; with "zh", cnZh null
            // and enUs "Model", this returns "Model", and with both null it returns "".
            return if (lang == "zh") (cnZh ?: enUs ?: "") else (enUs ?: cnZh ?: "")
        }
}
