/*
 * Shows a modal dialog that collects a trimmed file name and a mode choice, then lets the caller
 * read them back through the getters after showAndGet returns true. The name is checked by a
 * caller-supplied lookup bound to the target directory. doValidate blocks OK while the name is
 * blank or while that lookup returns a file. All fields are initialized before the init block
 * runs, so DialogWrapper can build the panel from them.
 */
package com.tordenix.intellij.cosy.ide.actions.creation

import com.tordenix.intellij.cosy.ui.search.location.CosyBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.JBTextField
import java.awt.Dimension
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * checkNameExists gets a candidate name and returns the clashing file, or null when the name is
 * free.
 */
internal class AmdCreationDialog(
    project: Project,
    private val checkNameExists: (String) -> VirtualFile?,
) : DialogWrapper(project) {

    /**
     * The first item added becomes the selection, so getModeName returns "chat" until the user
     * changes it.
     */
    private val modeField = ComboBox<String>().apply {
        addItem("chat")
        addItem("agent")
    }

    private val modelField = ComboBox<String>().apply {
        addItem("auto")
        addItem("ultimate")
        addItem("performance")
        addItem("efficient")
        addItem("lite")
    }

    private val fileNameField = JBTextField()

    /**
     * title is set before init(). DialogWrapper.init() calls createCenterPanel, which needs the
     * property initializers above to have run already.
     */
    init {
        title = CosyBundle.message("action.QoderCNNewAmdFile.description")
        init()
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return fileNameField
    }

    /**
     * DialogWrapper calls this before accepting OK. A non-null result shows its message next to
     * fileNameField and keeps the dialog open.
     */
    override fun doValidate(): ValidationInfo? {
        val fileName = fileNameField.text.trim()
        if (fileName.isEmpty()) {
            return ValidationInfo(CosyBundle.message("action.QoderCNNewAmdFile.validation.name.empty"), fileNameField)
        }

        // The lookup gets the trimmed text exactly as typed, so " notes " is checked as "notes".
        // The clashing file's path is added to the message.
        val targetFile = checkNameExists(fileName)
        if (targetFile != null) {
            return ValidationInfo(
                CosyBundle.message("action.QoderCNNewAmdFile.validation.name.exists") + ": " + targetFile.path,
                fileNameField,
            )
        }

        return null
    }

    /**
     * BoxLayout along Y places components by alignmentX, so every child is set to LEFT_ALIGNMENT
     * to keep labels and inputs flush left. The struts give 5 px between a label and its input and
     * 10 px between groups.
     */
    override fun createCenterPanel(): JComponent {
        val panel = JPanel()
        panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
        panel.preferredSize = Dimension(400, 120)

        val nameLabel = JLabel(CosyBundle.message("action.QoderCNNewAmdFile.field.name.text") + ":")
        nameLabel.alignmentX = JComponent.LEFT_ALIGNMENT
        panel.add(nameLabel)
        panel.add(Box.createVerticalStrut(5))

        fileNameField.alignmentX = JComponent.LEFT_ALIGNMENT
        panel.add(fileNameField)
        panel.add(Box.createVerticalStrut(10))

        val modeNameLabel = JLabel(CosyBundle.message("action.QoderCNNewAmdFile.field.mode.text") + ":")
        modeNameLabel.alignmentX = JComponent.LEFT_ALIGNMENT
        panel.add(modeNameLabel)
        panel.add(Box.createVerticalStrut(5))

        modeField.alignmentX = JComponent.LEFT_ALIGNMENT
        panel.add(modeField)
        panel.add(Box.createVerticalStrut(10))

        return panel
    }

    /**
     * The combo box holds only String items and has a selection from construction, so this cast
     * succeeds.
     */
    fun getModeName(): String {
        return modeField.selectedItem as String
    }

    fun getModelName(): String {
        return modelField.selectedItem as String
    }

    /**
     * The same trim as in doValidate, so the caller receives the value that passed validation.
     */
    fun getFileName(): String {
        return fileNameField.text.trim()
    }
}
