/*
 * Adds an editor action that creates a SKILL.md file inside a resources directory, under
 * META-INF/skills/<name> or META-INF/skills/<orgId>/<repoId>/<name>. update shows the action only
 * when the selected file passes the inherited isUnderResourcesDir check. actionPerformed walks up
 * to the enclosing "resources" directory and opens JarSkillCreationDialog, whose validation asks
 * isJarSkillDirExist whether the target folder is already there. After OK, getOrCreateJarSkillDir
 * builds any missing folders, and the internal "SKILL.md" template is filled with the name and
 * description and opened in the editor.
 */
package com.tordenix.intellij.cosy.ide.actions.creation

import com.tordenix.intellij.cosy.ui.search.location.CosyBundle
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.ui.components.JBTextField
import java.awt.Component
import java.awt.Dimension
import java.util.Properties
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class NewJarSkillMdFileAction : LingmaBaseCreationAction() {

    override fun update(e: AnActionEvent) {
        super.update(e)
        val virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE)
        val isJarSkill = virtualFile != null && isUnderResourcesDir(virtualFile)
        // The same flag hides the action as well as disabling it, so it never appears outside a
        // resources tree.
        e.presentation.isEnabledAndVisible = isJarSkill
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.getData(CommonDataKeys.PROJECT) ?: return
        val virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return
        // The lambda below captures this resolved directory, so the dialog's existence check and
        // the later creation both look under the same resources root.
        val resourcesDir = getResourcesDir(project, virtualFile) ?: return

        val dialog = JarSkillCreationDialog(project) { orgId, repoId, name ->
            isJarSkillDirExist(resourcesDir, orgId, repoId, name)
        }
        if (dialog.showAndGet()) {
            var name = dialog.getSkillName()
            // Validation in doValidate rejects an empty trimmed name before OK is accepted; this
            // return is a second guard on the same value.
            if (name.isEmpty()) return

            var description = dialog.getDescription()
            if (description.isEmpty()) {
                // A blank description still yields a filled template, because this default text
                // goes into the skillDescription property.
                description = "A description of what this skill does and when to use it."
            }

            name = name.replace(" ", "-")
            val orgId = dialog.getOrgId()
            val repoId = dialog.getRepoId()

            // This may create folders even when SKILL.md already exists; the check just below
            // decides only whether the file itself is written.
            val skillDir = getOrCreateJarSkillDir(resourcesDir, orgId, repoId, name)

            if (!isSkillExist(skillDir)) {
                try {
                    val fileTemplateManager = FileTemplateManager.getInstance(project)
                    val baseSkillFileTemplate = fileTemplateManager.getInternalTemplate("SKILL.md")
                    val props = Properties()

                    val appInfo = ApplicationInfo.getInstance()
                    val majorVersion = appInfo.majorVersion

                    // majorVersion is parsed as an integer, so a non-numeric value throws
                    // NumberFormatException, which the catch below turns into an error dialog.
                    // Version 2023 or later gets an empty lineBreak property, and older versions
                    // get "\n".
                    if (Integer.parseInt(majorVersion) >= 2023) {
                        props.setProperty("lineBreak", "")
                    } else {
                        props.setProperty("lineBreak", "\n")
                    }

                    props.setProperty("skillName", name)
                    props.setProperty("skillDescription", description)
                    // The template output is cast to PsiFile so its virtual file can be handed to
                    // the editor manager.
                    val baseSkillMdFile = FileTemplateUtil.createFromTemplate(
                        baseSkillFileTemplate, "SKILL.md", props, skillDir
                    ) as PsiFile
                    FileEditorManager.getInstance(project).openFile(baseSkillMdFile.virtualFile, true)
                } catch (ex: Exception) {
                    showErrorDialog(project, ex)
                }
            } else {
                showFileExistInfo(project)
            }
        }
    }

    fun isSkillExist(directory: PsiDirectory): Boolean {
        return directory.findFile("SKILL.md") != null
    }

    /**
     * Mirrors the path rules of getOrCreateJarSkillDir without creating anything, and returns
     * false as soon as any level is missing. For example, orgId "org.demo", repoId "tools" and
     * name "lint" check META-INF/skills/org.demo/tools/lint.
     */
    fun isJarSkillDirExist(resourcesDir: PsiDirectory, orgId: String?, repoId: String?, skillName: String): Boolean {
        val metaInfoDir = resourcesDir.findSubdirectory("META-INF") ?: return false
        val skillsDir = metaInfoDir.findSubdirectory("skills") ?: return false
        // Org and repo folders are used only when both are non-empty. With orgId "org.demo" and an
        // empty repoId, the lookup falls back to META-INF/skills directly.
        val targetDir = if (!orgId.isNullOrEmpty() && !repoId.isNullOrEmpty()) {
            val orgDir = skillsDir.findSubdirectory(orgId) ?: return false
            orgDir.findSubdirectory(repoId) ?: return false
        } else {
            skillsDir
        }
        return targetDir.findSubdirectory(skillName) != null
    }

    /**
     * Each missing level is created in its own write action, because PSI changes need write
     * access. Levels that are found are reused, so calling this again for the same path creates
     * nothing new.
     */
    fun getOrCreateJarSkillDir(resourcesDir: PsiDirectory, orgId: String?, repoId: String?, skillName: String): PsiDirectory {
        val metaInfoDir = resourcesDir.findSubdirectory("META-INF") ?: ApplicationManager.getApplication().runWriteAction<PsiDirectory> {
            resourcesDir.createSubdirectory("META-INF")
        }

        val skillsDir = metaInfoDir.findSubdirectory("skills") ?: ApplicationManager.getApplication().runWriteAction<PsiDirectory> {
            metaInfoDir.createSubdirectory("skills")
        }

        // The branch condition matches isJarSkillDirExist, so the dialog checks the same folder
        // that is created here.
        val targetDir = if (!orgId.isNullOrEmpty() && !repoId.isNullOrEmpty()) {
            val orgDir = skillsDir.findSubdirectory(orgId) ?: ApplicationManager.getApplication().runWriteAction<PsiDirectory> {
                skillsDir.createSubdirectory(orgId)
            }
            orgDir.findSubdirectory(repoId) ?: ApplicationManager.getApplication().runWriteAction<PsiDirectory> {
                orgDir.createSubdirectory(repoId)
            }
        } else {
            skillsDir
        }

        return targetDir.findSubdirectory(skillName) ?: ApplicationManager.getApplication().runWriteAction<PsiDirectory> {
            targetDir.createSubdirectory(skillName)
        }
    }

    private class JarSkillCreationDialog(
        project: Project,
        private val checkNameExists: (String?, String?, String) -> Boolean
    ) : DialogWrapper(project) {
        private val orgIdField = JBTextField()
        private val repoIdField = JBTextField()
        private val skillNameField = JBTextField()
        private val descriptionField = JBTextField()

        init {
            title = CosyBundle.message("action.LingmaNewJarSkill.description")
            init()
        }

        override fun getPreferredFocusedComponent(): JComponent = skillNameField

        /**
         * Checks run in order and stop at the first failure, and the returned info points at the
         * offending field. An empty orgId or repoId is allowed and skips its pattern check, but
         * the name must be non-empty and match NAME_PATTERN.
         */
        override fun doValidate(): ValidationInfo? {
            val orgId = orgIdField.text.trim()
            val repoId = repoIdField.text.trim()
            val name = skillNameField.text.trim()
            if (orgId.isNotEmpty() && !GROUP_ID_PATTERN.matches(orgId)) {
                return ValidationInfo(CosyBundle.message("action.LingmaNewJarSkill.validation.orgId.invalid"), orgIdField)
            }
            if (repoId.isNotEmpty() && !ARTIFACT_ID_PATTERN.matches(repoId)) {
                return ValidationInfo(CosyBundle.message("action.LingmaNewJarSkill.validation.repoId.invalid"), repoIdField)
            }
            if (name.isEmpty()) {
                return ValidationInfo(CosyBundle.message("action.LingmaNewSkill.validation.name.empty"), skillNameField)
            }
            if (!NAME_PATTERN.matches(name)) {
                return ValidationInfo(CosyBundle.message("action.LingmaNewSkill.validation.name.invalid"), skillNameField)
            }
            // The existence check is reached only after all format checks pass, so it never runs
            // with an empty or malformed name.
            if (checkNameExists(orgId, repoId, name)) {
                return ValidationInfo(CosyBundle.message("action.LingmaNewSkill.validation.name.exists"), skillNameField)
            }
            return null
        }

        override fun createCenterPanel(): JComponent {
            return JPanel().apply {
                layout = BoxLayout(this, BoxLayout.Y_AXIS)
                // Fixed preferred size of 400 by 120 pixels for four label-and-field pairs stacked
                // vertically by BoxLayout.
                preferredSize = Dimension(400, 120)

                // Every label and field is left-aligned, because BoxLayout on the Y axis lines up
                // components by their alignmentX values.
                val orgIdLabel = JLabel("${CosyBundle.message("action.LingmaNewJarSkill.field.orgId.text")}:")
                orgIdLabel.alignmentX = Component.LEFT_ALIGNMENT
                add(orgIdLabel)
                add(Box.createVerticalStrut(5))
                orgIdField.alignmentX = Component.LEFT_ALIGNMENT
                add(orgIdField)
                add(Box.createVerticalStrut(10))

                val repoIdLabel = JLabel("${CosyBundle.message("action.LingmaNewJarSkill.field.repoId.text")}:")
                repoIdLabel.alignmentX = Component.LEFT_ALIGNMENT
                add(repoIdLabel)
                add(Box.createVerticalStrut(5))
                repoIdField.alignmentX = Component.LEFT_ALIGNMENT
                add(repoIdField)
                add(Box.createVerticalStrut(10))

                val nameLabel = JLabel("${CosyBundle.message("action.LingmaNewSkill.field.name.text")}:")
                nameLabel.alignmentX = Component.LEFT_ALIGNMENT
                add(nameLabel)
                add(Box.createVerticalStrut(5))
                skillNameField.alignmentX = Component.LEFT_ALIGNMENT
                add(skillNameField)
                add(Box.createVerticalStrut(10))

                val descLabel = JLabel("${CosyBundle.message("action.LingmaNewSkill.field.description.text")}:")
                descLabel.alignmentX = Component.LEFT_ALIGNMENT
                add(descLabel)
                add(Box.createVerticalStrut(5))
                descriptionField.alignmentX = Component.LEFT_ALIGNMENT
                add(descriptionField)
            }
        }

        /**
         * The getters trim just as doValidate does, so the values passed to actionPerformed are
         * the ones that were validated.
         */
        fun getOrgId(): String = orgIdField.text.trim()
        fun getRepoId(): String = repoIdField.text.trim()
        fun getSkillName(): String = skillNameField.text.trim()
        fun getDescription(): String = descriptionField.text.trim()

        companion object {
            // Allows lowercase letters, digits, underscore, hyphen, and ASCII or full-width
            // parentheses. "my-skill_2" passes, while "My Skill" fails on the uppercase letter and
            // the space.
            private val NAME_PATTERN = Regex("^[a-z0-9_\\-()（）]+$")
            // Dot-separated segments that each start with a letter. "org.demo" passes, while
            // "1org" or "org..demo" fail.
            private val GROUP_ID_PATTERN = Regex("^[a-zA-Z][a-zA-Z0-9]*(\\.[a-zA-Z][a-zA-Z0-9]*)*$")
            // Must start with a lowercase letter and continue with lowercase letters, digits,
            // hyphens, dots or underscores. "tools-core" passes, and "Tools" fails.
            private val ARTIFACT_ID_PATTERN = Regex("^[a-z][a-z0-9\\-._]*$")
        }
    }

    /**
     * Recursively climbs parents until it reaches an entry named exactly "resources", which may be
     * the selected file itself. It returns null when the filesystem root is passed without a
     * match.
     */
    fun getResourcesDir(project: Project, virtualFile: VirtualFile): PsiDirectory? {
        if (virtualFile.name == "resources") {
            return PsiManager.getInstance(project).findDirectory(virtualFile)
        }
        val parent = virtualFile.parent ?: return null
        return getResourcesDir(project, parent)
    }
}
