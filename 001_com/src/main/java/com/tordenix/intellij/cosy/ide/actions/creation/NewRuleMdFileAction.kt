/*
 * Creates a Markdown rule file from the internal "Rule.md" file template, using a modal dialog to
 * collect a name, a trigger kind and, for two of the triggers, a glob pattern or a description.
 * The action finds the project directory and the rules directory, then hands the dialog a callback
 * so that validation can reject names already present there. When the user confirms, the action
 * fills template properties that depend on the trigger, creates the file in the rules directory
 * and opens it in an editor. Inside the dialog, the trigger combo box decides which of the extra
 * fields are visible.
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

class NewRuleMdFileAction : LingmaBaseCreationAction() {

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.getData(CommonDataKeys.PROJECT) ?: return
        // If there is no project or no project directory, the action ends without showing
        // anything.
        val projectDir = getProjectDir(project) ?: return
        val rulesDir = getOrCreateQoderRulesDir(projectDir)

        // The lambda lets doValidate test each typed name against the same rules directory that
        // the file is later written to.
        val dialog = RuleCreationDialog(project) { ruleName ->
            isRuleMdExist(rulesDir, ruleName)
        }

        if (dialog.showAndGet()) {
            // Names that pass doValidate contain no spaces, so for validated input this
            // replacement leaves the text as it is.
            val ruleName = dialog.getCommandName().replace(" ", "-")
            val ruleTrigger = dialog.getRuleTrigger()

            if (ruleName.isEmpty()) return

            // Checked again after the dialog closes; if a file with that name exists by now, an
            // info message is shown and nothing is written.
            if (!isRuleMdExist(rulesDir, ruleName)) {
                try {
                    val templateManager = FileTemplateManager.getInstance(project)
                    val template = templateManager.getInternalTemplate("Rule.md")

                    // majorVersion is a string, so toInt below throws NumberFormatException on a
                    // non-numeric value, and that exception ends in the error dialog.
                    val ruleFile = ApplicationInfo.getInstance()
                    val saveToFile = Properties()

                    // Template line break depends on the IDE major version
                    val buildVersion = ruleFile.majorVersion
                    // For example, major version "2023" sets lineBreak to an empty string, while
                    // "2022" sets it to a newline.
                    if (buildVersion.toInt() >= 2023) {
                        saveToFile.setProperty("lineBreak", "")
                    } else {
                        saveToFile.setProperty("lineBreak", "\n")
                    }

                    // The internal value, not the display text, goes into the template, so it is
                    // always one of manual, always_on, glob or model_decision.
                    saveToFile.setProperty("trigger", ruleTrigger.value)
                    // Each trigger sets exactly one extra property; model_decision reaches the
                    // else branch and supplies the description, and the other extras stay unset.
                    when (ruleTrigger.value) {
                        "always_on" -> {
                            saveToFile.setProperty("alwaysApply", "true")
                        }
                        "manual" -> {
                            saveToFile.setProperty("alwaysApply", "false")
                        }
                        "glob" -> {
                            val globPattern = dialog.getGlobPattern()
                            saveToFile.setProperty("glob", globPattern)
                        }
                        else -> {
                            val description = dialog.getDescription()
                            saveToFile.setProperty("description", description)
                        }
                    }

                    // A name of "api-rules", for example, produces "api-rules.md" in rulesDir; if
                    // the result is not a PsiFile, the cast throws and the catch below handles it.
                    val ruleMdFile = FileTemplateUtil.createFromTemplate(
                        template, "${ruleName}.md", saveToFile, rulesDir
                    ) as PsiFile

                    FileEditorManager.getInstance(project).openFile(ruleMdFile.virtualFile, true)
                } catch (ex: Exception) {
                    // Catches any failure from template lookup, version parsing, file creation or
                    // opening the editor.
                    showErrorDialog(project, ex)
                }
            } else {
                showFileExistInfo(project)
            }
        }
    }

    /**
     * findFile only looks at direct children of the directory and matches the exact file name
     * including ".md".
     */
    fun isRuleMdExist(directory: PsiDirectory, ruleName: String): Boolean {
        val aRuleFile = directory.findFile("${ruleName}.md")
        return aRuleFile != null
    }

    /**
     * Text is trimmed before validation and in the getters, so the action receives the same
     * strings that were checked.
     */
    private class RuleCreationDialog(
        project: Project,
        private val checkNameExists: (String) -> Boolean
    ) : DialogWrapper(project) {
        private val ruleNameField = JBTextField()
        private val globTextField = JBTextField()
        private val globLabel = JLabel(CosyBundle.message("action.QoderCNNewRule.field.trigger.glob.rule.text") + ":")
        private val descriptionTextField = JBTextField()
        private val descriptionLabel = JLabel(CosyBundle.message("action.QoderCNNewRule.field.trigger.model_decision.desc.text") + ":")
        /**
         * The first entry, manual, is selected at the start, so the glob and description rows
         * begin hidden.
         */
        private val ruleTriggerComboBox = ComboBox(
            arrayOf(
                RuleTriggerItem(CosyBundle.message("action.QoderCNNewRule.field.trigger.manual.text"), "manual"),
                RuleTriggerItem(CosyBundle.message("action.QoderCNNewRule.field.trigger.always_on.text"), "always_on"),
                RuleTriggerItem(CosyBundle.message("action.QoderCNNewRule.field.trigger.glob.text"), "glob"),
                RuleTriggerItem(CosyBundle.message("action.QoderCNNewRule.field.trigger.model_decision.text"), "model_decision")
            )
        )
        private val panel = JPanel()

        companion object {
            // Allows only lowercase ASCII letters, digits, underscore, hyphen and ASCII or
            // full-width parentheses; "api_rules" matches, while "API rules" fails because of the
            // uppercase letters and the space.
            private val NAME_PATTERN = Regex("^[a-z0-9_\\-()（）]+$")
            private const val MAX_NAME_LENGTH = 16
            private const val MAX_DESCRIPTION_LENGTH = 200
        }

        init {
            title = CosyBundle.message("action.QoderCNNewRule.description")
            // DialogWrapper.init builds the content through createCenterPanel, so the components
            // are already in the panel before their visibility is set below.
            init()

            // The listener is called both when an item is deselected and when one is selected; it
            // always reads the current selection, so both calls leave the same state.
            ruleTriggerComboBox.addItemListener {
                val selectedItem = ruleTriggerComboBox.selectedItem as RuleTriggerItem
                val isGlobType = selectedItem.value == "glob"
                val isModelDecisionType = selectedItem.value == "model_decision"

                globLabel.isVisible = isGlobType
                globTextField.isVisible = isGlobType
                descriptionLabel.isVisible = isModelDecisionType
                descriptionTextField.isVisible = isModelDecisionType
            }

            // The listener runs only when the selection changes, so the visibility for the
            // starting item has to be set here.
            val initialItem = ruleTriggerComboBox.selectedItem as RuleTriggerItem
            val isInitialGlob = initialItem.value == "glob"
            val isInitialModelDecision = initialItem.value == "model_decision"
            globLabel.isVisible = isInitialGlob
            globTextField.isVisible = isInitialGlob
            descriptionLabel.isVisible = isInitialModelDecision
            descriptionTextField.isVisible = isInitialModelDecision
        }

        /**
         * Sets the panel back to the same fixed size that createCenterPanel uses and packs the
         * window again, for example after fields have been shown or hidden.
         */
        fun adjustLayout() {
            panel.preferredSize = Dimension(400, 180)
            panel.revalidate()
            panel.repaint()
            pack()
            repaint()
        }

        override fun getPreferredFocusedComponent(): JComponent = ruleNameField

        /**
         * Checks run in order and the first failure is returned; a 17-character name, for example,
         * fails the length check before the pattern is tested.
         */
        override fun doValidate(): ValidationInfo? {
            val name = ruleNameField.text.trim()

            if (name.isEmpty()) {
                return ValidationInfo(CosyBundle.message("action.QoderCNNewRule.validation.name.empty"), ruleNameField)
            }

            if (name.length > MAX_NAME_LENGTH) {
                return ValidationInfo(CosyBundle.message("action.QoderCNNewRule.validation.name.exceed", MAX_NAME_LENGTH), ruleNameField)
            }

            if (!NAME_PATTERN.matches(name)) {
                return ValidationInfo(CosyBundle.message("action.QoderCNNewRule.validation.name.invalid"), ruleNameField)
            }

            if (checkNameExists(name)) {
                return ValidationInfo(CosyBundle.message("action.QoderCNNewRule.validation.name.exists"), ruleNameField)
            }

            // The description length is checked even when its field is hidden for the current
            // trigger.
            val description = descriptionTextField.text.trim()
            if (description.length > MAX_DESCRIPTION_LENGTH) {
                return ValidationInfo(CosyBundle.message("action.QoderCNNewRule.validation.description.exceed", MAX_DESCRIPTION_LENGTH), descriptionTextField)
            }

            return null
        }

        override fun createCenterPanel(): JComponent {
            // A vertical BoxLayout needs every child aligned to the left; mixing alignments would
            // shift the rows sideways.
            panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
            panel.preferredSize = Dimension(400, 180)

            val nameLabel = JLabel(CosyBundle.message("action.QoderCNNewRule.field.name.text") + ":")
            nameLabel.alignmentX = Component.LEFT_ALIGNMENT
            panel.add(nameLabel)
            panel.add(Box.createVerticalStrut(3))
            ruleNameField.alignmentX = Component.LEFT_ALIGNMENT
            // A maximum width of Int.MAX_VALUE with the preferred height lets the field stretch
            // across the dialog without growing taller in the BoxLayout.
            ruleNameField.maximumSize = Dimension(Int.MAX_VALUE, ruleNameField.preferredSize.height)
            panel.add(ruleNameField)
            // Struts add 3 pixels between a label and its field and 8 pixels between groups.
            panel.add(Box.createVerticalStrut(8))

            val typeLabel = JLabel(CosyBundle.message("action.QoderCNNewRule.field.trigger.text") + ":")
            typeLabel.alignmentX = Component.LEFT_ALIGNMENT
            panel.add(typeLabel)
            panel.add(Box.createVerticalStrut(3))
            ruleTriggerComboBox.alignmentX = Component.LEFT_ALIGNMENT
            ruleTriggerComboBox.maximumSize = Dimension(Int.MAX_VALUE, ruleTriggerComboBox.preferredSize.height)
            panel.add(ruleTriggerComboBox)
            panel.add(Box.createVerticalStrut(8))

            globLabel.alignmentX = Component.LEFT_ALIGNMENT
            panel.add(globLabel)
            panel.add(Box.createVerticalStrut(3))
            globTextField.alignmentX = Component.LEFT_ALIGNMENT
            globTextField.maximumSize = Dimension(Int.MAX_VALUE, globTextField.preferredSize.height)
            panel.add(globTextField)
            panel.add(Box.createVerticalStrut(8))

            descriptionLabel.alignmentX = Component.LEFT_ALIGNMENT
            panel.add(descriptionLabel)
            panel.add(Box.createVerticalStrut(3))
            descriptionTextField.alignmentX = Component.LEFT_ALIGNMENT
            descriptionTextField.maximumSize = Dimension(Int.MAX_VALUE, descriptionTextField.preferredSize.height)
            panel.add(descriptionTextField)

            return panel
        }

        /**
         * The action later replaces spaces with hyphens in this trimmed value.
         */
        fun getCommandName(): String = ruleNameField.text.trim()
        fun getRuleTrigger(): RuleTriggerItem = ruleTriggerComboBox.selectedItem as RuleTriggerItem
        fun getGlobPattern(): String = globTextField.text.trim()
        fun getDescription(): String = descriptionTextField.text.trim()
    }

    /**
     * toString returns the localized name, so the combo box shows that label while value keeps the
     * internal key.
     */
    data class RuleTriggerItem(
        val name: String,
        val value: String
    ) {
        override fun toString(): String = name
    }
}
