/*
 * Provides a new-file action that builds an ROS template in JSON from a file template and stays
 * available while the IDE indexes. The dialog offers a single kind. When that kind is chosen,
 * createFile may record a usage statistic before the base class makes the file.
 */
package com.tordenix.intellij.action

import com.tordenix.intellij.core.RDataModel
import com.tordenix.intellij.project.ros.RosUtils
import com.tordenix.intellij.service.ros.ROSBundle
import com.tordenix.intellij.service.ros.files.FileIcon
import com.tordenix.intellij.util.PluginUtils
import com.intellij.ide.actions.CreateFileFromTemplateAction
import com.intellij.ide.actions.CreateFileFromTemplateDialog.Builder
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile

import java.io.File

class CreateROSJsonFileAction : CreateFileFromTemplateAction(
    ROSBundle.getString("alibabacloud.ros.new.json.file.action.text"),
    ROSBundle.getString("alibabacloud.ros.new.json.file.action.description"),
    FileIcon.JSON_ACTION), DumbAware {

    override fun getDefaultTemplateProperty(): String {
        return "DefaultJsonROSTemplate"
    }

    /**
     * The last addKind argument is the template name later handed to createFile, so it must equal
     * the string compared there.
     */
    override fun buildDialog(project: Project, directory: PsiDirectory, builder: Builder) {
        builder.setTitle(ROSBundle.getString("alibabacloud.ros.new.json.file.action.text"))
            .addKind(ROSBundle.getString("alibabacloud.ros.new.json.file.action.text"), FileIcon.JSON_ACTION,
                "Alibaba Cloud ROS Template (JSON)");
    }

    override fun createFile(name: String?, templateName: String?, dir: PsiDirectory?): PsiFile? {
        // For a directory /p and name stack this yields /p/stack.json. A null directory or virtual
        // file appends the text null instead.
        val filePath: String = StringBuilder().append(dir?.virtualFile?.path)
            .append(File.separator).append(name).append(".json").toString()
        // Counts only this kind, and only when checkFileExisted reports no file at that path.
        if ("Alibaba Cloud ROS Template (JSON)" == templateName
            && !RosUtils.checkFileExisted(filePath)) {
            PluginUtils.stat(RDataModel.RecordPoint.ROS_Templates_Create)
        }
        // The check is made before the base class creates the file.
        return super.createFile(name, templateName, dir)
    }

    override fun getActionName(directory: PsiDirectory, newName: String, templateName: String): String {
        return ROSBundle.getString("alibabacloud.ros.new.json.file.action.text")
    }
}
