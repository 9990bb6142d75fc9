/*
 * Lets the user create a command markdown file in the directory returned by
 * getOrCreateQoderCommandsDir. actionPerformed resolves the project and its directory, then opens
 * CommandCreationDialog. The dialog validates the name through a callback into isCommandMdExist.
 * Only after the dialog closes with OK does the action read the trimmed field values, fill the
 * internal "Command.md" template and open the new file in the editor. Existence is checked both
 * during validation and again just before the file is created.
 */
package com.tordenix.intellij.cosy.ide.actions.creation

import com.tordenix.intellij.cosy.ui.search.location.CosyBundle
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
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

class NewCommandMdFileAction : LingmaBaseCreationAction() {

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.getData(CommonDataKeys.PROJECT) ?: return
        val projectDir = getProjectDir(project) ?: return
        val qoderCommandsDir = getOrCreateQoderCommandsDir(projectDir)

        // The lambda closes over qoderCommandsDir, so the dialog's validation checks the same
        // directory the file will be written to.
        val dialog = CommandCreationDialog(project) { name ->
            isCommandMdExist(qoderCommandsDir, name)
        }
        if (dialog.showAndGet()) {
            val commandName = dialog.getCommandName().replace(" ", "-")
            // The template always receives "project" as its commandType property.
            val commandType = "project"
            val description = dialog.getDescription()

            if (commandName.isEmpty()) return
            // Time passes between the dialog's check and this point, so the name is checked again;
            // an existing file is reported instead of being created a second time.
            if (isCommandMdExist(qoderCommandsDir, commandName)) {
                showFileExistInfo(project)
                return
            }

            try {
                val manager = FileTemplateManager.getInstance(project)
                val template = manager.getInternalTemplate("Command.md")
                val properties = Properties().apply {
                    setProperty("commandType", commandType)
                    setProperty("description", description)
                }
                // createFromTemplate returns a PsiElement; if the cast to PsiFile fails, the
                // exception lands in the catch below like any other creation error.
                val psi = FileTemplateUtil.createFromTemplate(
                    template,
                    "$commandName.md",
                    properties,
                    qoderCommandsDir
                ) as PsiFile
                FileEditorManager.getInstance(project).openFile(psi.virtualFile, true)
            } catch (ex: Exception) {
                // Template lookup, file creation and opening errors are all shown to the user here
                // instead of propagating out of the action.
                showErrorDialog(project, ex)
            }
        }
    }

    private fun isCommandMdExist(directory: PsiDirectory, commandName: String): Boolean {
        // Only an exact "<name>.md" directly in this directory counts; subdirectories are not
        // searched.
        return directory.findFile("$commandName.md") != null
    }

    private class CommandCreationDialog(
        project: Project,
        private val checkNameExists: (String) -> Boolean
    ) : DialogWrapper(project) {

        companion object {
            /**
             * Accepts lowercase ASCII letters, digits, underscore, hyphen, and both ASCII and
             * full-width parentheses. For example "my-cmd(1)" passes, while "My Cmd" fails on the
             * uppercase letters and the space.
             */
            private val NAME_PATTERN = Regex("^[a-z0-9_\\-()（）]+$")
            /**
             * Both limits apply to the trimmed text, counted in UTF-16 chars: a 16-char name
             * passes and a 17-char name is rejected.
             */
            private const val MAX_NAME_LENGTH = 16
            private const val MAX_DESCRIPTION_LENGTH = 100
        }

        private val commandNameField = JBTextField()
        private val commandTypeComboBox = ComboBox(arrayOf("project", "user"))
        private val descriptionField = JBTextField()

        init {
            title = CosyBundle.message("action.LingmaNewCommand.description")
            // The property initializers above run before this block, so the fields already exist
            // when init() builds the panel through createCenterPanel.
            init()
        }

        override fun getPreferredFocusedComponent(): JComponent = commandNameField

        /**
         * Rules are checked in order and the first failure is returned, attached to the field that
         * caused it; null means every rule passed and OK can proceed.
         */
        override fun doValidate(): ValidationInfo? {
            val name = commandNameField.text.trim()
            if (name.isEmpty()) {
                return ValidationInfo(
                    CosyBundle.message("action.LingmaNewCommand.validation.name.empty"),
                    commandNameField
                )
            }
            if (name.length > MAX_NAME_LENGTH) {
                return ValidationInfo(
                    CosyBundle.message("action.LingmaNewCommand.validation.name.exceed", MAX_NAME_LENGTH),
                    commandNameField
                )
            }
            if (!NAME_PATTERN.matches(name)) {
                return ValidationInfo(
                    CosyBundle.message("action.LingmaNewCommand.validation.name.invalid"),
                    commandNameField
                )
            }
            // This runs after the pattern check, so only well-formed names trigger a directory
            // lookup.
            if (checkNameExists(name)) {
                return ValidationInfo(
                    CosyBundle.message("action.LingmaNewCommand.validation.name.exists"),
                    commandNameField
                )
            }
            val description = descriptionField.text.trim()
            if (description.length > MAX_DESCRIPTION_LENGTH) {
                return ValidationInfo(
                    CosyBundle.message("action.LingmaNewCommand.validation.description.exceed", MAX_DESCRIPTION_LENGTH),
                    descriptionField
                )
            }
            return null
        }

        override fun createCenterPanel(): JComponent {
            val panel = JPanel()
            panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
            panel.preferredSize = Dimension(400, 120)

            val nameLabel = JLabel("${CosyBundle.message("action.LingmaNewCommand.field.name.text")}:")
            // BoxLayout aligns children by their alignmentX, so every label and field uses
            // LEFT_ALIGNMENT to keep them flush on one edge.
            nameLabel.alignmentX = Component.LEFT_ALIGNMENT
            panel.add(nameLabel)
            panel.add(Box.createVerticalStrut(5))
            commandNameField.alignmentX = Component.LEFT_ALIGNMENT
            panel.add(commandNameField)

            panel.add(Box.createVerticalStrut(10))

            val descriptionLabel = JLabel("${CosyBundle.message("action.LingmaNewCommand.field.description.text")}:")
            descriptionLabel.alignmentX = Component.LEFT_ALIGNMENT
            panel.add(descriptionLabel)
            panel.add(Box.createVerticalStrut(5))
            descriptionField.alignmentX = Component.LEFT_ALIGNMENT
            panel.add(descriptionField)

            return panel
        }

        fun getCommandName(): String = commandNameField.text.trim()
        fun getCommandType(): String = commandTypeComboBox.selectedItem as String
        fun getDescription(): String = descriptionField.text.trim()
    }
}
