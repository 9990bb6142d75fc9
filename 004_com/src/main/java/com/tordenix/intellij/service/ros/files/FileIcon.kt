package com.tordenix.intellij.service.ros.files

import com.intellij.json.JsonFileType
import javax.swing.Icon
import org.jetbrains.yaml.YAMLFileType

interface FileIcon {

    /**
     * Both icons come from the platform JSON and YAML file types and may be null.
     */
    companion object {
        /**
         * The icon used for ROS JSON templates.
         */
        val JSON_ACTION: Icon? = JsonFileType.INSTANCE.icon

        /**
         * The icon used for ROS YAML templates.
         */
        val YAML_ACTION: Icon? = YAMLFileType.YML.icon
    }
}
