/*
 * Base for project file-creation actions: resolves the project root as a PSI directory, then finds
 * or creates a product folder (".qoder" when CosyConfig reports Qoder enabled, else ".lingma") and
 * its commands, rules and skills subfolders. Each getOrCreate step looks up the subdirectory first
 * and creates it in a write action only when it is missing, so repeated calls return the existing
 * folder. Subclasses call getProjectDir first, pass its result to the folder helpers, and report
 * outcomes through the two dialog helpers.
 */
package com.tordenix.intellij.cosy.ide.actions.creation

import com.tordenix.intellij.qoder.common.CosyConfig
import com.tordenix.intellij.qoder.completion.action.QoderAction
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.UpdateInBackground
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Computable
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager

abstract class LingmaBaseCreationAction : AnAction(), DumbAware, UpdateInBackground, QoderAction {
    /**
     * Evaluated once, when the action instance is constructed, so a later change in CosyConfig
     * does not alter the folder name for that instance.
     */
    private val productDirName: String =
        if (CosyConfig.isQoderEnabled()) ".qoder"
        else ".lingma"

    /**
     * Returns null when the project has no guessable root or that root has no PSI directory;
     * callers stop in that case.
     */
    fun getProjectDir(project: Project): PsiDirectory? {
        val projectRoot = project.guessProjectDir() ?: return null
        return PsiManager.getInstance(project).findDirectory(projectRoot)
    }

    fun getOrCreateQoderDir(projectDir: PsiDirectory): PsiDirectory {
        var qoderDir = projectDir.findSubdirectory(productDirName)
        if (qoderDir == null) {
            // Creation must run inside a write action; the Computable hands back the new
            // directory, and the non-null assertion below throws if it yields null.
            qoderDir = ApplicationManager.getApplication().runWriteAction(
                Computable {
                    projectDir.createSubdirectory(productDirName)
                } as Computable<PsiDirectory?>
            )
        }
        return qoderDir!!
    }

    fun getOrCreateQoderCommandsDir(projectDir: PsiDirectory): PsiDirectory {
        val qoderDir = getOrCreateQoderDir(projectDir)
        var commandsDir = qoderDir.findSubdirectory("commands")
        if (commandsDir == null) {
            commandsDir = ApplicationManager.getApplication().runWriteAction(
                Computable {
                    qoderDir.createSubdirectory("commands")
                } as Computable<PsiDirectory?>
            )
        }
        return commandsDir!!
    }

    fun getOrCreateQoderRulesDir(projectDir: PsiDirectory): PsiDirectory {
        val qoderDir = getOrCreateQoderDir(projectDir)
        var rulesDir = qoderDir.findSubdirectory("rules")
        if (rulesDir == null) {
            rulesDir = ApplicationManager.getApplication().runWriteAction(
                Computable {
                    qoderDir.createSubdirectory("rules")
                } as Computable<PsiDirectory?>
            )
        }
        return rulesDir!!
    }

    fun getOrCreateQoderSkillDir(projectDir: PsiDirectory, skillName: String): PsiDirectory {
        val qoderDir = getOrCreateQoderDir(projectDir)
        var skillsDir = qoderDir.findSubdirectory("skills")
        if (skillsDir == null) {
            skillsDir = ApplicationManager.getApplication().runWriteAction(
                Computable {
                    qoderDir.createSubdirectory("skills")
                } as Computable<PsiDirectory?>
            )
        }
        var skillDir = skillsDir!!.findSubdirectory(skillName)
        if (skillDir == null) {
            skillDir = ApplicationManager.getApplication().runWriteAction(
                Computable {
                    // skillsDir is asserted again here because a captured var cannot be smart-cast
                    // inside the lambda.
                    skillsDir!!.createSubdirectory(skillName)
                } as Computable<PsiDirectory?>
            )
        }
        return skillDir!!
    }

    fun showFileExistInfo(project: Project) {
        Messages.showInfoMessage(
            project,
            CosyBundle.message("newFile.error.title"),
            CosyBundle.message("newFile.error.exist.already")
        )
    }

    /**
     * The message is interpolated directly, so an exception without a message shows "Caused by:
     * null".
     */
    fun showErrorDialog(project: Project, ex: Exception) {
        Messages.showErrorDialog(
            project,
            CosyBundle.message("newFile.error.title"),
            "Caused by: ${ex.message}"
        )
    }

    /**
     * Matches on URL text with either slash style: true for a folder named resources or anything
     * beneath one, e.g. ".../src/main/resources/a.txt", but false for ".../myresources".
     */
    fun isUnderResourcesDir(virtualFile: VirtualFile): Boolean {
        val virtualFileUrl = virtualFile.url
        return virtualFileUrl.endsWith("/resources") ||
                virtualFileUrl.endsWith("\\resources") ||
                virtualFileUrl.contains("/resources/") ||
                virtualFileUrl.contains("\\resources\\")
    }
}
