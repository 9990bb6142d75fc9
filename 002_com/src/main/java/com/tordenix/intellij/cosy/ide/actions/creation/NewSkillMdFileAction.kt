/*
 * Adds an IDE action that asks for a skill name and description in a modal dialog and, on OK,
 * generates SKILL.md from the internal file template into the skill's directory, then opens it in
 * the editor. update hides the action when the selected virtual file passes isUnderResourcesDir.
 * The dialog receives isSkillDirExist as a callback, so validation rejects names whose directory
 * already exists under .qoder/skills. actionPerformed then checks again for an existing SKILL.md
 * in the resolved directory before creating anything. Template creation and version parsing
 * failures are caught and handed to showErrorDialog.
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
import java.awt.Component
import java.awt.Dimension
import java.util.Properties
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class NewSkillMdFileAction : LingmaBaseCreationAction() {

    override fun update(e: AnActionEvent) {
        super.update(e)
        val virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE)
        // A null file, meaning nothing is selected, leaves the action enabled; only a file whose
        // isUnderResourcesDir check is true hides it.
        val isJarSkill = virtualFile != null && virtualFile.isUnderResourcesDir()
        e.presentation.setEnabledAndVisible(!isJarSkill)
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.getData(CommonDataKeys.PROJECT) ?: return
        val projectDir = getProjectDir(project) ?: return

        // The lambda closes over projectDir, so each validation pass re-checks the file system for
        // the name currently typed.
        val dialog = SkillCreationDialog(project) { skillName ->
            isSkillDirExist(projectDir, skillName)
        }

        // showAndGet blocks until the dialog closes and returns true only for OK, which doValidate
        // allows only for a non-empty name that matches NAME_PATTERN and has no existing
        // directory.
        if (dialog.showAndGet()) {
            var skillName = dialog.getSkillName()
            if (skillName.isEmpty()) {
                return
            }
            var skillDescription = dialog.getDescription()
            if (skillDescription.isEmpty()) {
                // A blank description is replaced by a default sentence, so the template's
                // skillDescription variable is never empty.
                skillDescription = "A description of what this skill does and when to use it."
            }
            skillName = skillName.replace(" ", "-")

            // .qoder/skills/${skillName}
            val qoderSkillDir = getOrCreateQoderSkillDir(projectDir, skillName)
            // This second guard runs after the dialog closes: if SKILL.md is already in the
            // directory, the info message is shown instead of creating the file again.
            if (!isSkillExist(qoderSkillDir)) {
                try {
                    val templateManager = FileTemplateManager.getInstance(project)
                    val template = templateManager.getInternalTemplate("SKILL.md")

                    val properties = Properties()
                    val applicationInfo = ApplicationInfo.getInstance()
                    val majorVersion = applicationInfo.majorVersion
                    // majorVersion is a string, and toInt throws for non-numeric text, which the
                    // catch below reports. For example, "2023" or "2024" takes the first branch
                    // and "2022" takes the second, so the template's lineBreak variable depends on
                    // the IDE version.
                    if (majorVersion.toInt() >= 2023) {
                        properties.setProperty("lineBreak", "");
                    } else {
                        properties.setProperty("lineBreak", "\n");
                    }
                    properties.setProperty("skillName", skillName)
                    properties.setProperty("skillDescription", skillDescription)
                    // The Properties keys must match the variable names used inside the SKILL.md
                    // internal template, and the resulting file is created directly in
                    // qoderSkillDir.
                    val file = FileTemplateUtil.createFromTemplate(template, "SKILL.md", properties, qoderSkillDir)

                    // createFromTemplate returns a PsiElement; if that element is not a PsiFile,
                    // the cast throws and the catch reports it.
                    val psiFile = file as PsiFile
                    FileEditorManager.getInstance(project).openFile(psiFile.virtualFile, true)
                } catch (ex: Exception) {
                    showErrorDialog(project, ex)
                }
            } else {
                showFileExistInfo(project)
            }
        }
    }

    /**
     * Only direct children of the given directory are searched, so a SKILL.md in a nested folder
     * does not count.
     */
    fun isSkillExist(directory: PsiDirectory): Boolean {
         return directory.findFile("SKILL.md") != null
    }

    /**
     * Walks .qoder, then skills, then the skill name; any missing level yields false, so a project
     * with no .qoder folder accepts every name that matches the pattern.
     */
    fun isSkillDirExist(projectDir: PsiDirectory, skillName: String): Boolean {
        val qoderDir = projectDir.findSubdirectory(".qoder") ?: return false
        val skillsDir = qoderDir.findSubdirectory("skills") ?: return false
        return skillsDir.findSubdirectory(skillName) != null
    }

    private class SkillCreationDialog(
        project: Project,
        private val checkNameExists: (String) -> Boolean
    ) : DialogWrapper(project) {

        companion object {
            /**
             * Allows only lowercase ASCII letters, digits, underscore, hyphen, and ASCII or
             * full-width parentheses. For example, "my-skill_1" passes, while "My Skill" fails on
             * the capital letter and the space.
             */
            private val NAME_PATTERN = Regex("^[a-z0-9_\\-()（）]+$")
        }

        /**
         * Both fields are declared above the init block, so they already exist when init() calls
         * createCenterPanel; moving them below it would hand null components to the panel.
         */
        private val skillNameField = JBTextField()
        private val descriptionField = JBTextField()

        init {
            title = CosyBundle.message("action.LingmaNewSkill.description")
            init()
        }

        override fun getPreferredFocusedComponent(): JComponent = skillNameField

        /**
         * The checks run in the order empty, pattern, then existence, and the first failure is
         * shown against skillNameField; returning null lets the dialog close with OK.
         */
        override fun doValidate(): ValidationInfo? {
            val name = skillNameField.text.trim()
            if (name.isEmpty()) {
                return ValidationInfo(
                    CosyBundle.message("action.LingmaNewSkill.validation.name.empty"),
                    skillNameField
                )
            }
            if (!NAME_PATTERN.matches(name)) {
                return ValidationInfo(
                    CosyBundle.message("action.LingmaNewSkill.validation.name.invalid"),
                    skillNameField
                )
            }
            if (checkNameExists(name)) {
                return ValidationInfo(
                    CosyBundle.message("action.LingmaNewSkill.validation.name.exists"),
                    skillNameField
                )
            }
            return null
        }

        override fun createCenterPanel(): JComponent {
            val panel = JPanel()
            panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
            panel.preferredSize = Dimension(400, 120)

            val nameLabel = JLabel(CosyBundle.message("action.LingmaNewSkill.field.name.text") + ":")
            nameLabel.alignmentX = Component.LEFT_ALIGNMENT
            panel.add(nameLabel)
            panel.add(Box.createVerticalStrut(5))
            skillNameField.alignmentX = Component.LEFT_ALIGNMENT
            panel.add(skillNameField)

            panel.add(Box.createVerticalStrut(10))

            val descriptionLabel = JLabel(CosyBundle.message("action.LingmaNewSkill.field.description.text") + ":")
            descriptionLabel.alignmentX = Component.LEFT_ALIGNMENT
            panel.add(descriptionLabel)
            panel.add(Box.createVerticalStrut(5))
            descriptionField.alignmentX = Component.LEFT_ALIGNMENT
            panel.add(descriptionField)

            return panel
        }

        /**
         * Both getters trim, matching the trimmed value that doValidate checked.
         */
        fun getSkillName(): String = skillNameField.text.trim()
        fun getDescription(): String = descriptionField.text.trim()
    }

}
