/*
 * YAML-language file type that the detector assigns to .json files which contain the
 * format-version marker but do not open with '{'; its icon comes from FileIcon.YAML_ACTION.
 */
package com.tordenix.intellij.service.ros.files

import com.intellij.openapi.fileTypes.LanguageFileType
import javax.swing.Icon
import org.jetbrains.yaml.YAMLLanguage

/**
 * A file type for ROS YAML templates.
 */
class ExtensionYamlFileType : LanguageFileType(YAMLLanguage.INSTANCE) {

    override fun getName(): String = "AlibabaCloudROS (YAML)"

    override fun getDescription(): String = "Alibaba Cloud ROS templates (YAML)"

    override fun getDefaultExtension(): String = ""

    override fun getIcon(): Icon? = FileIcon.YAML_ACTION

    companion object {
        /**
         * Exposed as a static field so the detector and Java callers share one instance.
         */
        @JvmField
        val INSTANCE = ExtensionYamlFileType()
    }
}
