/*
 * Adds an IDE action that creates an ROS template file from a JSON file template, and it stays
 * available during indexing because it implements DumbAware. buildDialog offers a single kind
 * whose template name is the same literal that createFile compares against. createFile records a
 * usage statistic only for a genuinely new file, then hands the actual creation to the base class.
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

class CreateROSJsonFileAction : CreateFileFromTemplateAction(
        ROSBundle.getString("alibabacloud.ros.new.json.file.action.text"),
        ROSBundle.getString("alibabacloud.ros.new.json.file.action.description"),
        FileIcon.JSON_ACTION
), DumbAware {
    /**
     * The base class stores the last chosen template kind under this property name.
     */
    override fun getDefaultTemplateProperty(): String? {
        return "DefaultJsonROSTemplate"
    }

    override fun buildDialog(project: Project, directory: PsiDirectory, builder: CreateFileFromTemplateDialog.Builder) {
        builder
                .setTitle(ROSBundle.getString("alibabacloud.ros.new.json.file.action.text"))
                .addKind(
                        ROSBundle.getString("alibabacloud.ros.new.json.file.action.text"),
                        FileIcon.JSON_ACTION, "Alibaba Cloud ROS Template (JSON)"
                )
    }


    override fun createFile(name: String?, templateName: String?, dir: PsiDirectory?): PsiFile? {
        val path = if (dir != null && dir.virtualFile != null) dir.virtualFile.path else null
        // This rebuilds the name the template will produce, so the existence check covers this
        // exact file; for example, directory /p and name stack give /p/stack.json.
        val filePath = path + File.separator + name + ".json"
        // This runs before super.createFile, because once the file exists the check would fail and
        // the event would never be counted.
        if ("Alibaba Cloud ROS Template (JSON)" == templateName && !RosUtils.checkFileExisted(filePath)) {
            PluginUtils.stat(EventTypeEnum.ROS_Templates_Create)
        }
        return super.createFile(name, templateName, dir)
    }

    /**
     * Every name and template gets the same fixed label as the command name.
     */
    override fun getActionName(directory: PsiDirectory, newName: String, templateName: String): String {
        return ROSBundle.getString("alibabacloud.ros.new.json.file.action.text")
    }
}
