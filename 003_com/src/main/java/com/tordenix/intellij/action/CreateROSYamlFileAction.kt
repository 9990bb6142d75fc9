/*
 * Adds the YAML counterpart of the ROS new-file action, and it stays usable during indexing
 * through DumbAware. The dialog lists one kind, and that kind's template name is the literal that
 * createFile matches. createFile counts an ROS template creation only when the target .yaml file
 * does not exist yet, and then it always delegates to the base class to create the file.
 */
package com.tordenix.intellij.action

import com.tordenix.intellij.core.EventTypeEnum
import com.tordenix.intellij.project.ros.RosUtils
import com.tordenix.intellij.service.ros.ROSBundle
import com.tordenix.intellij.service.ros.files.FileIcon
import com.tordenix.intellij.util.PluginUtils
import com.intellij.ide.actions.CreateFileFromTemplateAction
import com.intellij.ide.actions.CreateFileFromTemplateDialog
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile

import java.io.File

class CreateROSYamlFileAction : CreateFileFromTemplateAction(
        ROSBundle.getString("alibabacloud.ros.new.yaml.file.action.text"),
        ROSBundle.getString("alibabacloud.ros.new.yaml.file.action.description"),
        FileIcon.YAML_ACTION
), DumbAware {
    /**
     * This is the property name under which the base class remembers the template kind picked last
     * time.
     */
    override fun getDefaultTemplateProperty(): String? {
        return "DefaultYamlROSTemplate"
    }

    override fun buildDialog(project: Project, directory: PsiDirectory, builder: CreateFileFromTemplateDialog.Builder) {
        builder
                .setTitle(ROSBundle.getString("alibabacloud.ros.new.yaml.file.action.text"))
                .addKind(
                        ROSBundle.getString("alibabacloud.ros.new.yaml.file.action.text"),
                        FileIcon.YAML_ACTION, "Alibaba Cloud ROS Template (YAML)"
                )
    }

    override fun createFile(name: String?, templateName: String?, dir: PsiDirectory?): PsiFile? {
        val path = if (dir != null && dir.virtualFile != null) dir.virtualFile.path else null
        // For example, directory /p and name net give /p/net.yaml, which is the file the template
        // is about to create.
        val filePath = path + File.separator + name + ".yaml"
        // The existence test has to come before super.createFile, because after creation the file
        // is always present.
        if ("Alibaba Cloud ROS Template (YAML)" == templateName && !RosUtils.checkFileExisted(filePath)) {
            PluginUtils.stat(EventTypeEnum.ROS_Templates_Create)
        }
        return super.createFile(name, templateName, dir)
    }

    /**
     * The command name stays fixed regardless of the entered name or the chosen template.
     */
    override fun getActionName(directory: PsiDirectory, newName: String, templateName: String): String {
        return ROSBundle.getString("alibabacloud.ros.new.yaml.file.action.text")
    }
}
