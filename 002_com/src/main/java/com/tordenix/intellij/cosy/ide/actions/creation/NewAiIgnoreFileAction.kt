/*
 * Creates a ".aiignore" file at the project root with two starter patterns and opens it, unless
 * ".aiignore" or ".qoderignore" already exists there. It works on the root VirtualFile directly
 * rather than through PSI, and update hides the action while either file is present.
 */
package com.tordenix.intellij.cosy.ide.actions.creation

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.vfs.VirtualFile

class NewAiIgnoreFileAction : LingmaBaseCreationAction() {
    override fun update(e: AnActionEvent) {
        super.update(e)
        val project = e.getData(CommonDataKeys.PROJECT) ?: return
        val projectDir = project.guessProjectDir() ?: return
        e.presentation.setEnabledAndVisible(!isAiIgnoreExist(projectDir))
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.getData(CommonDataKeys.PROJECT) ?: return
        val projectDir = project.guessProjectDir() ?: return
        if (!isAiIgnoreExist(projectDir)) {
            // Two lines, ".idea/" and ".iml", with no trailing newline.
            val ignoreContent = ".idea/\n" + ".iml"
            // Creation, content write and opening share one write action; unlike the AGENTS.md
            // action, no try/catch surrounds it, so an IOException from createChildData or
            // setBinaryContent propagates.
            ApplicationManager.getApplication().runWriteAction {
                val ignoreFile = projectDir.createChildData(project, ".aiignore")
                // Kotlin's toByteArray encodes the text as UTF-8 by default.
                ignoreFile.setBinaryContent(ignoreContent.toByteArray())
                FileEditorManager.getInstance(project).openFile(ignoreFile, true)
            }
        } else {
            showFileExistInfo(project)
        }
    }

    /**
     * Either name counts, so an existing .qoderignore also blocks creating .aiignore.
     */
    fun isAiIgnoreExist(directory: VirtualFile): Boolean {
        val mdList = listOf(".aiignore", ".qoderignore")
        return mdList.any { directory.findChild(it) != null }
    }
}
