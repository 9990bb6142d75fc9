/*
 * Declares the JSON-language ROS template file type that the detector returns, reusing the
 * platform JSON icon through FileIcon.
 */
package com.tordenix.intellij.service.ros.files

import com.intellij.json.JsonLanguage
import com.intellij.openapi.fileTypes.LanguageFileType
import javax.swing.Icon

class ExtensionJsonFileType : LanguageFileType(JsonLanguage.INSTANCE) {
    override fun getName(): String = "AlibabaCloudROS (JSON)"
    override fun getDescription(): String = "Alibaba Cloud ROS templates (JSON)"
    override fun getDefaultExtension(): String = "json"
    override fun getIcon(): Icon? = FileIcon.JSON_ACTION

    companion object {
        @JvmField
        val INSTANCE = ExtensionJsonFileType()
    }
}
