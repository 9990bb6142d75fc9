/*
 * Collects a rule name, trigger type and optional glob or description through a validating dialog,
 * then creates a Markdown rule file from the internal "Rule.md" template in the rules directory
 * and opens it in the editor. The action first resolves the rules directory, so the dialog's
 * validator can check for name clashes in it. After the user confirms, the existence check runs
 * again and the template properties are built from the chosen trigger. Template or editor failures
 * are reported through showErrorDialog, and an existing file is reported through
 * showFileExistInfo.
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
import java.awt.Dimension
import java.util.Properties
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * Create new rules in the `.qoder/rules` directory.
 */
class NewRuleMdFileAction : LingmaBaseCreationAction() {
    override fun actionPerformed(e: AnActionEvent) {
        // With no project or project directory in the event, the action ends silently and shows no
        // dialog.
        val project = e.getData(CommonDataKeys.PROJECT) ?: return
        val projectDir = getProjectDir(project) ?: return
        // The directory is resolved before the dialog opens because the validator lambda below
        // closes over it.
        val qoderRulesDir = getOrCreateQoderRulesDir(projectDir)
        // RuleCreationDialog.doValidate calls this lambda with the trimmed name, so a clash blocks
        // OK before the dialog closes.
        val dialog = RuleCreationDialog(project) { name ->
            isRuleMdExist(qoderRulesDir, name)
        }
        if (dialog.showAndGet()) {
            // getCommandName returns already-trimmed text, so surrounding whitespace never reaches
            // the file name.
            var ruleName = dialog.getCommandName()
            val ruleTrigger = dialog.getRuleTrigger().value
            if (ruleName.isEmpty()) return

            // Replace spaces with hyphens
            ruleName = ruleName.replace(" ", "-")

            // The check is repeated with the final name; if a matching file exists, an info
            // message is shown and nothing is created.
            if (!isRuleMdExist(qoderRulesDir, ruleName)) {
                try {
                    // Get the internal template for rules.
                    val template = FileTemplateManager.getInstance(project).getInternalTemplate("Rule.md")
                    // majorVersion is a String, so toInt throws on non-numeric text; because this
                    // runs inside the try, that case goes to showErrorDialog.
                    val applicationInfo = ApplicationInfo.getInstance()
                    val properties = Properties().apply {
                        // For example, major version "2023" sets lineBreak to an empty string,
                        // while "2022" sets it to "\n".
                        if (applicationInfo.majorVersion.toInt() >= 2023) {
                            setProperty("lineBreak", "")
                        } else {
                            setProperty("lineBreak", "\n")
                        }
                        // The trigger property holds the internal value such as "glob", not the
                        // localized display name; "manual" and "always_on" add alwaysApply, "glob"
                        // adds the glob pattern, and any other value, in practice
                        // "model_decision", adds the description.
                        setProperty("trigger", ruleTrigger)

                        // Add optional fields based on trigger type
                        when (ruleTrigger) {
                            "manual" -> setProperty("alwaysApply", "false")
                            "glob" -> setProperty("glob", dialog.getGlobPattern())
                            "always_on" -> setProperty("alwaysApply", "true")
                            else -> setProperty("description", dialog.getDescription())
                        }
                    }
                    // Create the file using the template
                    val createdFile = FileTemplateUtil.createFromTemplate(
                        template,
                        "$ruleName.md",
                        properties,
                        qoderRulesDir
                    ) as PsiFile
                    // Open the created file in the editor
                    FileEditorManager.getInstance(project).openFile(createdFile.virtualFile, true)
                } catch (ex: Exception) {
                    // Any exception from the template lookup, file creation, the PsiFile cast or
                    // opening the editor ends up here.
                    showErrorDialog(project, ex)
                }
            } else {
                showFileExistInfo(project)
            }
        }
    }

    /**
     * Check if the rule markdown file exists in the `.qoder/rules` folder.
     *
     * @param directory Directory of `.qoder/rules`
     * @param ruleName Rule name
     * @return Whether the rule md file exists, true if exists, otherwise false
     */
    fun isRuleMdExist(directory: PsiDirectory, ruleName: String): Boolean {
        // Only a direct child with the exact name matches; for example, rule "my-rule" is looked
        // up as "my-rule.md".
        return directory.findFile("$ruleName.md") != null
    }

    /**
     * Custom dialog for rule name input with validation
     */
    private class RuleCreationDialog(
        project: Project,
        private val checkNameExists: (String) -> Boolean
    ) : DialogWrapper(project) {

        private val ruleNameField = JBTextField()
        private val globTextField = JBTextField()
        /**
         * The label's visibility is always switched together with globTextField, by the item
         * listener and by the initial state in init.
         */
        private val globLabel = JLabel("${CosyBundle.message("action.LingmaNewRule.field.trigger.glob.rule.text")}:")
        private val descriptionTextField = JBTextField()
        private val descriptionLabel = JLabel("${CosyBundle.message("action.LingmaNewRule.field.trigger.model_decision.desc.text")}:")
        /**
         * The first item, "manual", is the default selection, so the glob and description rows
         * start hidden. The combo box shows each item through RuleTriggerItem.toString.
         */
        private val ruleTriggerComboBox = ComboBox<RuleTriggerItem>(
            arrayOf(
                RuleTriggerItem(CosyBundle.message("action.LingmaNewRule.field.trigger.manual.text"), "manual"),
                RuleTriggerItem(CosyBundle.message("action.LingmaNewRule.field.trigger.always_on.text"), "always_on"),
                RuleTriggerItem(CosyBundle.message("action.LingmaNewRule.field.trigger.glob.text"), "glob"),
                RuleTriggerItem(CosyBundle.message("action.LingmaNewRule.field.trigger.model_decision.text"), "model_decision")
            )
        )

        /**
         * The panel is created with the dialog, filled by createCenterPanel and resized by
         * adjustLayout.
         */
        private var panel: JPanel = JPanel()

        // Pattern to validate rule names: lowercase letters, digits, hyphens, underscores, and parentheses
        companion object {
            // Accepts lowercase ASCII letters, digits, underscore, hyphen, and ASCII or full-width
            // parentheses; for example "my_rule(1)" passes, while "My Rule" fails on the capital
            // and the space.
            private val NAME_PATTERN = Regex("^[a-z0-9_\\-()（）]+$")
            // The limit applies to the trimmed name, so a 17-character name is rejected with this
            // number in the message.
            private const val MAX_NAME_LENGTH = 16
            private const val MAX_DESCRIPTION_LENGTH = 200
        }

        init {
            title = CosyBundle.message("action.LingmaNewRule.description")
            // DialogWrapper.init builds the UI through createCenterPanel, so the title must be set
            // before this call and the components are populated when the listener is wired below.
            init()

            // Item events fire for both deselection and selection, but each run reads the current
            // selection, so the last event leaves the right visibility.
            ruleTriggerComboBox.addItemListener {
                val selectedItem = ruleTriggerComboBox.selectedItem as RuleTriggerItem
                val isGlobType = selectedItem.value == "glob"
                val isModelDecisionType = selectedItem.value == "model_decision"

                globLabel.isVisible = isGlobType
                globTextField.isVisible = isGlobType

                descriptionLabel.isVisible = isModelDecisionType
                descriptionTextField.isVisible = isModelDecisionType
            }

            // Initial visibility state
            val initialSelectedItem = ruleTriggerComboBox.selectedItem as RuleTriggerItem
            // The listener only runs on later changes, so the visibility for the default item has
            // to be set here.
            val isInitialGlobType = initialSelectedItem.value == "glob"
            val isInitialModelDecisionType = initialSelectedItem.value == "model_decision"

            globLabel.isVisible = isInitialGlobType
            globTextField.isVisible = isInitialGlobType

            descriptionLabel.isVisible = isInitialModelDecisionType
            descriptionTextField.isVisible = isInitialModelDecisionType
        }

        /**
         * Pins the panel to 400x180, refreshes it, then packs the dialog so the window takes the
         * new size.
         */
        fun adjustLayout() {
            // Reset the panel's preferred size and refresh the layout
            val preferredHeight = 180
            panel.preferredSize = Dimension(400, preferredHeight)
            panel.revalidate()
            panel.repaint()

            // Pack the dialog to adjust its size
            pack()
            repaint()
        }

        override fun getPreferredFocusedComponent(): JComponent = ruleNameField

        /**
         * Checks run in order and the first failure is returned and shown next to its field. A
         * null result lets OK proceed, and an empty name is reported before any length or pattern
         * check.
         */
        override fun doValidate(): ValidationInfo? {
            val name = ruleNameField.text.trim()

            return when {
                name.isEmpty() -> {
                    ValidationInfo(CosyBundle.message("action.LingmaNewRule.validation.name.empty"), ruleNameField)
                }
                name.length > MAX_NAME_LENGTH -> {
                    ValidationInfo(CosyBundle.message("action.LingmaNewRule.validation.name.exceed", MAX_NAME_LENGTH), ruleNameField)
                }
                !name.matches(NAME_PATTERN) -> {
                    ValidationInfo(CosyBundle.message("action.LingmaNewRule.validation.name.invalid"), ruleNameField)
                }
                // The lookup uses the trimmed name as typed, which is also the name later used for
                // the file.
                checkNameExists(name) -> {
                    ValidationInfo(CosyBundle.message("action.LingmaNewRule.validation.name.exists"), ruleNameField)
                }
                // The description limit is checked even when the field is hidden, so text typed
                // under "model_decision" still counts after switching to another trigger.
                descriptionTextField.text.trim().length > MAX_DESCRIPTION_LENGTH -> {
                    ValidationInfo(CosyBundle.message("action.LingmaNewRule.validation.description.exceed", MAX_DESCRIPTION_LENGTH), descriptionTextField)
                }
                else -> null
            }
        }

        override fun createCenterPanel(): JComponent {
            // Each section stacks label, a 3px strut, field and an 8px strut vertically, and all
            // components are left-aligned so BoxLayout lines them up on one edge.
            panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
            panel.preferredSize = Dimension(400, 180)

            // Rule Name Section
            val ruleNameLabel = JLabel("${CosyBundle.message("action.LingmaNewRule.field.name.text")}:")
            ruleNameLabel.alignmentX = JComponent.LEFT_ALIGNMENT
            panel.add(ruleNameLabel)

            // Add small vertical spacing between label and field
            panel.add(Box.createVerticalStrut(3))

            // Set left alignment and size for the text field
            ruleNameField.alignmentX = JComponent.LEFT_ALIGNMENT
            // The maximum width is unbounded but the height is fixed to the preferred height, so
            // the field stretches sideways without growing taller in the 180px panel.
            ruleNameField.maximumSize = Dimension(Int.MAX_VALUE, ruleNameField.preferredSize.height)

            panel.add(ruleNameField)
            panel.add(Box.createVerticalStrut(8))

            // Rule Type Section
            val ruleTriggerLabel = JLabel("${CosyBundle.message("action.LingmaNewRule.field.trigger.text")}:")
            ruleTriggerLabel.alignmentX = JComponent.LEFT_ALIGNMENT
            panel.add(ruleTriggerLabel)
            panel.add(Box.createVerticalStrut(3))
            ruleTriggerComboBox.alignmentX = JComponent.LEFT_ALIGNMENT
            ruleTriggerComboBox.maximumSize = Dimension(Int.MAX_VALUE, ruleTriggerComboBox.preferredSize.height)
            panel.add(ruleTriggerComboBox)
            panel.add(Box.createVerticalStrut(8))

            // Glob Section
            globLabel.alignmentX = JComponent.LEFT_ALIGNMENT
            // The glob and description rows are always added to the panel; whether they show
            // depends only on the visibility set by the listener and in init.
            panel.add(globLabel)
            panel.add(Box.createVerticalStrut(3))
            globTextField.alignmentX = JComponent.LEFT_ALIGNMENT
            globTextField.maximumSize = Dimension(Int.MAX_VALUE, globTextField.preferredSize.height)
            panel.add(globTextField)
            panel.add(Box.createVerticalStrut(8))

            // Description Section
            descriptionLabel.alignmentX = JComponent.LEFT_ALIGNMENT
            panel.add(descriptionLabel)
            panel.add(Box.createVerticalStrut(3))
            descriptionTextField.alignmentX = JComponent.LEFT_ALIGNMENT
            descriptionTextField.maximumSize = Dimension(Int.MAX_VALUE, descriptionTextField.preferredSize.height)
            panel.add(descriptionTextField)
            return panel
        }

        /**
         * Every getter trims its field, matching the trimmed text that doDoValidate checks for the
         * name and description.
         */
        fun getCommandName(): String = ruleNameField.text.trim()
        fun getRuleTrigger() = ruleTriggerComboBox.selectedItem as RuleTriggerItem
        fun getGlobPattern(): String = globTextField.text.trim()
        fun getDescription(): String = descriptionTextField.text.trim()
    }

    /**
     * Helper data class to store both display name and trigger value
     */
    data class RuleTriggerItem(val name: String, val value: String) {
        /**
         * The combo box renders items through toString, so users see the localized name while the
         * code reads value.
         */
        override fun toString(): String = name
    }
}
