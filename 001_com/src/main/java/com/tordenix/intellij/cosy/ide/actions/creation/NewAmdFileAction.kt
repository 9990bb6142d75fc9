/*
 * Handles the new-file action. It resolves a target directory from the selected file, shows the
 * dialog with an existence check bound to that directory, and builds Markdown holding front matter
 * with the chosen mode. It then creates the file, with ".amd" added when missing, and opens it
 * inside one write action.
 */
package com.tordenix.intellij.cosy.ide.actions.creation

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.qoder.md.generator.Markdown
import com.qoder.md.generator.MarkdownElements
import com.qoder.md.generator.frontmatter.FrontMatter

class NewAmdFileAction : LingmaBaseCreationAction() {
    override fun actionPerformed(e: AnActionEvent) {
        val project: Project = e.getData(CommonDataKeys.PROJECT) ?: return

        val file: VirtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return
        // A selected directory is used as is, and a file is replaced by its parent. A file with no
        // parent ends the action.
        val targetDir: VirtualFile = if (file.isDirectory) file else file.parent ?: return

        // Create and show the dialog
        val dialog: AmdCreationDialog =
            AmdCreationDialog(project) { fileName: String -> isAmdFileExist(targetDir, fileName) }

        // showAndGet returns true only after OK, which means doValidate has passed.
        if (dialog.showAndGet()) {
            var fileName = dialog.getFileName()
            if (fileName.isEmpty()) {
                return
            }

            // "notes" becomes "notes.amd", and "notes.amd" is left unchanged.
            if (!fileName.endsWith(".amd")) {
                fileName = fileName + ".amd"
            }

            val modeName: String = dialog.getModeName()
            dialog.getModelName()

            val markdown = Markdown()
            val matter = FrontMatter()
            // The front matter carries a single "mode" option, followed by a line separator.
            matter.option("mode", modeName)

            markdown.append(matter)
            markdown.append(MarkdownElements.LINE_SEPARATOR)

            val markdownContent = markdown.toString()
            // The text is built before the write action starts, and only file creation and opening
            // run under the write lock that createFileAndOpen requires.
            ApplicationManager.getApplication().runWriteAction(Runnable {
                createFileAndOpen(project, targetDir, fileName, markdownContent)
            })
        }
    }
}
