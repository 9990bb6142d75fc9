/*
 * Holds the platform JSON and YAML file-type icons for the two ROS file types.
 */
package com.tordenix.intellij.service.ros.files

import com.intellij.json.JsonFileType
import org.jetbrains.yaml.YAMLFileType

interface FileIcon {
    companion object {
        val JSON_ACTION = JsonFileType.INSTANCE.icon
        val YAML_ACTION = YAMLFileType.YML.icon
    }
}
