/*
 * Declares the YAML-language ROS template file type, which the detector assigns to json-extension
 * files holding non-brace text, using the platform YAML icon from FileIcon.
 */
package com.tordenix.intellij.service.ros.files

import com.intellij.openapi.fileTypes.LanguageFileType
import javax.swing.Icon
import org.jetbrains.yaml.YAMLLanguage

class ExtensionYamlFileType : LanguageFileType(YAMLLanguage.INSTANCE) {
    override fun getName(): String = "AlibabaCloudROS (YAML)"
    override fun getDescription(): String = "Alibaba Cloud ROS templates (YAML)"
    /**
     * The default extension is left empty.
     */
    override fun getDefaultExtension(): String = ""
    override fun getIcon(): Icon? = FileIcon.YAML_ACTION

    companion object {
        @JvmField
        val INSTANCE = ExtensionYamlFileType()
    }
}
