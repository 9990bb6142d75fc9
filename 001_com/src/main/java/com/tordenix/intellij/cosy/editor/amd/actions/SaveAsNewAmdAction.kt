/*
 * Saves the text of the qoder.amd editor as a new .amd file under the project base path. The
 * action is shown only for a LightVirtualFile with that exact name. actionPerformed keeps
 * prompting until the user either cancels or names a path that does not exist yet, and it
 * normalizes that path. It then writes the text and refreshes the virtual file system so the IDE
 * sees the new file. Success is reported in a notification and any exception in an error dialog.
 */
package com.tordenix.intellij.cosy.editor.amd.actions

import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.ui.InputValidator
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.testFramework.LightVirtualFile
import icons.CommonIcons
import java.io.File

class SaveAsNewAmdAction : AmdBaseAction() {
    override fun update(e: AnActionEvent) {
        // Without a virtual file in context, the presentation keeps its defaults.
        val virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return
        e.presentation.isEnabledAndVisible = virtualFile.name == "qoder.amd" && virtualFile is LightVirtualFile
        e.presentation.setText(CosyBundle.message("action.CosySaveAsNewAmdAction.text"))
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val editor = e.getData(CommonDataKeys.EDITOR) ?: return
        val content = editor.document.text
        val basePath = project.basePath ?: return

        var relativePath: String
        var targetFile: File

        // Each pass asks for a name. If the target already exists, a warning is shown and the loop
        // prompts again, so the loop only exits toward writing with a path that does not exist
        // yet.
        while (true) {
            // Disables OK for an empty string; whitespace-only input still passes.
            val inputCheck = object : InputValidator {
                override fun checkInput(inputString: String?): Boolean {
                    return inputString != null && inputString.isNotEmpty()
                }

                override fun canClose(inputString: String?): Boolean {
                    return true
                }
            }
            // A null result means the dialog was cancelled, which ends the action without writing
            // anything.
            relativePath = Messages.showInputDialog(
                project,
                CosyBundle.message("action.CosySaveAsNewAmdAction.hint"),
                CosyBundle.message("action.CosySaveAsNewAmdAction.text"),
                CommonIcons.robotGrey16Icon,
                "",
                inputCheck
            ) ?: return

            // For example, notes/plan becomes notes/plan.amd, and /plan.amd becomes plan.amd,
            // resolved relative to basePath.
            if (!relativePath.endsWith(".amd")) {
                relativePath += ".amd"
            }

            if (relativePath.startsWith("/")) {
                relativePath = relativePath.substring(1)
            }

            targetFile = File(basePath, relativePath)
            if (!targetFile.exists()) {
                break
            }

            Messages.showWarningDialog(
                project,
                CosyBundle.message("action.CosySaveAsNewAmdAction.exists.msg") + ":" + relativePath,
                CosyBundle.message("action.CosySaveAsNewAmdAction.exists.title")
            )
        }

        try {
            // Creates any missing intermediate directories, such as notes/ for notes/plan.amd.
            targetFile.parentFile?.mkdirs()
            targetFile.writeText(content)

            // Refreshing makes the IDE's virtual file system pick up the file written through
            // java.io. Success is reported only when that file is found.
            val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(targetFile)
            if (virtualFile != null) {
                NotificationFactory.showInfoNotification(
                    project,
                    CosyBundle.message("action.CosySaveAsNewAmdAction.success") + ":" + relativePath
                )
            }
        } catch (ex: Exception) {
            // Failures from creating directories or writing the file land here, with the exception
            // message appended.
            Messages.showErrorDialog(
                project,
                CosyBundle.message("action.QoderSaveAsNewAmdAction.fail.msg") + ":" + ex.message,
                CosyBundle.message("action.CosySaveAsNewAmdAction.fail.title")
            )
        }
    }
}
