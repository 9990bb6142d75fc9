/*
 * Shared base for creation actions, usable during indexing because it implements DumbAware. It
 * resolves the project root as a PsiDirectory and creates the ".qoder" folder and its subfolders
 * (commands, rules, skills/<name>) only when they are missing. Each directory helper first calls
 * getOrCreateQoderDir and then finds or creates its own child. PSI writes run inside
 * runWriteAction. createFileAndOpen writes through the VFS itself, so its caller must already hold
 * a write action.
 */
package com.tordenix.intellij.cosy.ide.actions.creation

import com.tordenix.intellij.qoder.completion.action.QoderAction
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.UpdateInBackground
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Computable
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager

abstract class LingmaBaseCreationAction : AnAction(), DumbAware, UpdateInBackground, QoderAction {
    private val productDirName = ".qoder"
    /**
     * Returns null when no project directory can be guessed, or when that directory has no
     * PsiDirectory.
     */
    fun getProjectDir(project: Project): PsiDirectory? {
        val projectDir = ProjectUtil.guessProjectDir(project) ?: return null
        return PsiManager.getInstance(project).findDirectory(projectDir)
    }

    /**
     * Looks up the folder first and creates it only when it is absent, so repeated calls reuse it.
     * The !! throws if creation returns null.
     */
    fun getOrCreateQoderDir(projectDir: PsiDirectory): PsiDirectory {
        return (projectDir.findSubdirectory(this.productDirName)
            ?: ApplicationManager.getApplication().runWriteAction(Computable<PsiDirectory?> {
                projectDir.createSubdirectory(this.productDirName)
            }))!!
    }

    fun getOrCreateQoderCommandsDir(projectDir: PsiDirectory): PsiDirectory {
        val qoderDir = getOrCreateQoderDir(projectDir)
        // The same find-then-create pattern, one level below ".qoder".
        val resourcesDir = qoderDir.findSubdirectory("commands")
            ?: ApplicationManager.getApplication().runWriteAction<PsiDirectory?>(Computable {
                qoderDir.createSubdirectory("commands")
            })
        return resourcesDir!!
    }

    fun getOrCreateQoderRulesDir(projectDir: PsiDirectory): PsiDirectory {
        val qoderDir = getOrCreateQoderDir(projectDir)
        val resourcesDir = qoderDir.findSubdirectory("rules")
            ?: ApplicationManager.getApplication().runWriteAction<PsiDirectory?>(Computable {
                qoderDir.createSubdirectory("rules")
            })
        return resourcesDir!!
    }

    /**
     * Two levels are created on demand. For example, skillName "lint" yields .qoder/skills/lint,
     * with each missing level made in its own write action.
     */
    fun getOrCreateQoderSkillDir(projectDir: PsiDirectory, skillName: String): PsiDirectory {
        val qoderDir = getOrCreateQoderDir(projectDir)
        val skillsDir = qoderDir.findSubdirectory("skills")
            ?: ApplicationManager.getApplication().runWriteAction<PsiDirectory?>(Computable {
                qoderDir.createSubdirectory("skills")
            })
        val skillDir = skillsDir!!.findSubdirectory(skillName)
            ?: ApplicationManager.getApplication().runWriteAction<PsiDirectory?>(Computable {
                skillsDir.createSubdirectory(skillName)
            })
        return skillDir!!
    }

    fun showFileExistInfo(project: Project) {
        Messages.showInfoMessage(
            project,
            CosyBundle.message("newFile.error.exist.already"),
            CosyBundle.message("newFile.error.title")
        )
    }

    /**
     * Kotlin string concatenation turns a null message into the text "Caused by: null".
     */
    fun showErrorDialog(project: Project, ex: Exception) {
        Messages.showErrorDialog(
            project, "Caused by: " + ex.message, CosyBundle.message("newFile.error.title")
        )
    }

    fun isUnderResourcesDir(virtualFile: VirtualFile): Boolean {
        val virtualFileUrl = virtualFile.url
        return (virtualFileUrl.endsWith("/resources") || virtualFileUrl.endsWith("\\resources") || virtualFileUrl.contains(
            "/resources/"
        ) || virtualFileUrl.contains("\\resources\\"))
    }

    /**
     * Must run inside a write action because createChildData and saveText modify the VFS.
     * createChildData may throw IOException, for example when the name cannot be created.
     */
    fun createFileAndOpen(project: Project, targetDir: VirtualFile, fileName: String, content: String) {
        val targetFile = targetDir.createChildData(this, fileName)
        VfsUtil.saveText(targetFile, content)
        // Open and move to end
        val fileEditors =
            FileEditorManager.getInstance(project).openFile(targetFile, true)
        // Only a TextEditor exposes a caret. Offset content.length puts the caret after the last
        // written character.
        if (!fileEditors.isEmpty() && fileEditors[0] is TextEditor) {
            val editor = (fileEditors[0] as TextEditor).getEditor()
            editor.getCaretModel().moveToOffset(content.length)
        }
    }
}
