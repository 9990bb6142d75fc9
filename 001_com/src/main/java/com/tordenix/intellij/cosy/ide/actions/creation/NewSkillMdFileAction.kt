/*
 * Creates a SKILL.md file in a per-skill folder for the current project, after a dialog asks the
 * user for a skill name and an optional description. actionPerformed gives SkillCreationDialog a
 * callback built on isSkillDirExist, so the dialog rejects a name whose .qoder/skills/<name>
 * folder already exists. On OK, the action normalizes the name and passes it to
 * getOrCreateQoderSkillDir. It refuses to go on if that folder already holds SKILL.md; otherwise
 * it fills the internal SKILL.md template and opens the new file in an editor. update hides the
 * action when isUnderResourcesDir reports the selected file.
 */
package com.tordenix.intellij.cosy.ide.actions.creation

import com.tordenix.intellij.cosy.ui.search.location.CosyBundle
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.ui.components.JBTextField
import java.awt.Dimension
import java.util.Properties
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class NewSkillMdFileAction : LingmaBaseCreationAction() {
    override fun actionPerformed(e: AnActionEvent) {
        val project: Project = e.getData(CommonDataKeys.PROJECT) ?: return
        val projectDir = getProjectDir(project) ?: return

        // The lambda keeps projectDir, and doValidate calls it with the trimmed name.
        val dialog = SkillCreationDialog(project) { name -> isSkillDirExist(projectDir, name) }
        val isOk = dialog.showAndGet()

        if (!isOk) {
            return
        }

        // DialogWrapper's OK action runs validation and keeps the dialog open while doValidate
        // returns an error, so a name that reaches here has already passed the empty, pattern and
        // existence checks.
        var skillName = dialog.getSkillName()
        if (skillName.isEmpty()) {
            return
        }

        var skillDescription = dialog.getDescription()
        if (skillDescription.isEmpty()) {
            skillDescription = "A description of what this skill does and when to use it."
        }

        skillName = skillName.replace(" ", "-")

        // create directory
        val qoderSkillDir = getOrCreateQoderSkillDir(projectDir, skillName)
        // The check stops before template creation, so an existing SKILL.md in the folder is left
        // untouched and the user is told instead.
        if (isSkillExist(qoderSkillDir)) {
            showFileExistInfo(project)
            return
        }

        // create file
        try {
            val ftm = FileTemplateManager.getInstance(project)
            val template = ftm.getInternalTemplate("SKILL.md")
            val properties = Properties()
            val applicationInfo = ApplicationInfo.getInstance()
            // majorVersion is parsed as an integer: "2022" gives lineBreak "\n" and "2024" gives
            // an empty lineBreak. A non-numeric value makes toInt throw, and the catch below turns
            // that into an error dialog.
            val version: String = applicationInfo.majorVersion
            // IDE major versions 2023 and later get an empty line break
            if (version.toInt() >= 2023) {
                properties.setProperty("lineBreak", "")
            } else {
                properties.setProperty("lineBreak", "\n")
            }
            properties.setProperty("skillName", skillName)
            properties.setProperty("skillDescription", skillDescription)
            // The result is cast to PsiFile; if the cast fails it throws, and that also lands in
            // the catch.
            val file = FileTemplateUtil.createFromTemplate(
                template,
                "SKILL.md",
                properties,
                qoderSkillDir
            ) as PsiFile

            FileEditorManager.getInstance(project).openFile(file.virtualFile, true)
        } catch (ex: Exception) {
            showErrorDialog(project, ex)
        }
    }

    override fun update(e: AnActionEvent) {
        super.update(e)
        // Hide the action for skills under a resources directory
        val virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE)
        // With no selected file, isJarSkill is false, so the action stays enabled and visible.
        val isJarSkill = virtualFile != null && isUnderResourcesDir(virtualFile)
        e.presentation.isEnabledAndVisible = !isJarSkill
    }

    fun isSkillExist(directory: PsiDirectory): Boolean {
        return directory.findFile("SKILL.md") != null
    }

    /**
     * Check if skill directory exists
     */
    fun isSkillDirExist(projectDir: PsiDirectory, skillName: String): Boolean {
        // Each missing level of .qoder/skills/<name> returns false, so the name counts as free
        // unless all three directories exist.
        val qoderDir = projectDir.findSubdirectory(".qoder") ?: return false
        val skillsDir = qoderDir.findSubdirectory("skills") ?: return false
        return skillsDir.findSubdirectory(skillName) != null
    }

    private class SkillCreationDialog(project: Project, private val checkNameExists: (String) -> Boolean) : DialogWrapper(project) {

        /**
         * NAME_PATTERN must match the whole trimmed name: "my_skill-2" passes, while "My Skill"
         * fails on both the uppercase letter and the space.
         */
        companion object {
            // lowercase letters, digits, _, - and half- or full-width parentheses allowed
            private val NAME_PATTERN = Regex("^[a-z0-9_\\-()（）]+$")
        }

        private val skillNameField = JBTextField()
        private val descriptionField = JBTextField()

        /**
         * Property initializers run before this block, so both text fields exist when init()
         * builds the UI through createCenterPanel. The title is set first.
         */
        init {
            title = CosyBundle.message("action.QoderCNNewSkill.description")
            init()
        }

        override fun createCenterPanel(): JComponent {
            val panel = JPanel()
            panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
            panel.preferredSize = Dimension(400, 120)

            // Skill name
            val nameLabel = JLabel(CosyBundle.message("action.QoderCNNewSkill.field.name.text") + ":")
            nameLabel.alignmentX = JComponent.LEFT_ALIGNMENT
            panel.add(nameLabel)
            panel.add(Box.createVerticalStrut(5))
            skillNameField.alignmentX = JComponent.LEFT_ALIGNMENT
            panel.add(skillNameField)
            panel.add(Box.createVerticalStrut(10))

            // Description
            val descriptionLabel = JLabel(CosyBundle.message("action.QoderCNNewSkill.field.description.text") + ":")
            descriptionLabel.alignmentX = JComponent.LEFT_ALIGNMENT
            panel.add(descriptionLabel)
            panel.add(Box.createVerticalStrut(5))
            descriptionField.alignmentX = JComponent.LEFT_ALIGNMENT
            panel.add(descriptionField)

            return panel
        }

        /**
         * The checks run in order (empty, pattern, existing folder) and return only the first
         * failure, shown on the name field. The description is never validated.
         */
        override fun doValidate(): ValidationInfo? {
            val name = skillNameField.text.trim()

            if (name.isEmpty()) {
                return ValidationInfo(CosyBundle.message("action.QoderCNNewSkill.validation.name.empty"), skillNameField)
            }

            if (!NAME_PATTERN.matches(name)) {
                return ValidationInfo(CosyBundle.message("action.QoderCNNewSkill.validation.name.invalid"), skillNameField)
            }

            if (checkNameExists(name)) {
                return ValidationInfo(CosyBundle.message("action.QoderCNNewSkill.validation.name.exists"), skillNameField)
            }

            return null
        }

        override fun getPreferredFocusedComponent(): JComponent {
            return skillNameField
        }

        /**
         * The text is trimmed here exactly as in doValidate, so the caller receives the same
         * string that was validated.
         */
        fun getSkillName(): String {
            return skillNameField.text.trim()
        }

        fun getDescription(): String {
            return descriptionField.text.trim()
        }
    }
}
