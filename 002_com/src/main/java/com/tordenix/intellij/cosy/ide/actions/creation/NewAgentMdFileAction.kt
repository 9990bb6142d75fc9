/*
 * Offers creating AGENTS.md at the project root from the internal "AGENTS.md" file template, then
 * opens it in the editor. update hides and disables the action once any of three spellings exists,
 * and actionPerformed checks again before creating, showing an info dialog if a file exists and an
 * error dialog if creation throws.
 */
package com.tordenix.intellij.cosy.ide.actions.creation

import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import java.util.Properties

class NewAgentMdFileAction : LingmaBaseCreationAction() {
    override fun update(e: AnActionEvent) {
        super.update(e)
        val project = e.getData(CommonDataKeys.PROJECT) ?: return
        val projectDir = getProjectDir(project) ?: return

        // If the project or its root cannot be resolved, update returns early and the presentation
        // keeps whatever super.update set.
        e.presentation.setEnabledAndVisible(!isAgentsMdExist(projectDir))
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.getData(CommonDataKeys.PROJECT) ?: return
        val projectDir = getProjectDir(project) ?: return

        if (!isAgentsMdExist(projectDir)) {
            try {
                val manager = FileTemplateManager.getInstance(project)
                val template = manager.getInternalTemplate("AGENTS.md")
                val props = Properties()
                // No custom properties are passed to the template; if the created element is not a
                // PsiFile, the cast throws and the catch below reports it.
                val psiElement = FileTemplateUtil.createFromTemplate(template, "AGENTS.md", props, projectDir)
                FileEditorManager.getInstance(project).openFile((psiElement as PsiFile).virtualFile, true)
            } catch (ex: Exception) {
                showErrorDialog(project, ex)
            }
        } else {
            showFileExistInfo(project)
        }
    }

    fun isAgentsMdExist(directory: PsiDirectory): Boolean {
        // Only these three exact spellings are checked.
        val mdList = listOf("AGENTS.md", "Agents.md", "agents.md")

        return mdList.any { directory.findFile(it) != null }
    }
}
