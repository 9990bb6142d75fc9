/*
 * Builds a settings page with a language choice, a real-time checking toggle and a link to the
 * inspection settings, and maps those controls onto the shared P3cConfig. The constructor lays out
 * the Swing tree through setupUI, then fills the language combo and wires the two listeners.
 * createComponent and reset copy the stored config into the controls. apply writes back only the
 * language; when it changes, a sticky notification offers a restart. The checkbox does not wait
 * for apply: each click immediately toggles inspections in every open project and updates the
 * real-time flag.
 */
package com.tordenix.intellij.config

import com.alibaba.intellij.p3c.idea.compatible.inspection.InspectionProfileService
import com.alibaba.intellij.p3c.idea.compatible.inspection.Inspections
import com.alibaba.intellij.p3c.idea.config.P3cConfig
import com.alibaba.intellij.p3c.idea.config.SmartFoxProjectConfig
import com.alibaba.intellij.p3c.idea.i18n.P3cBundle
import com.alibaba.intellij.p3c.idea.inspection.AliBaseInspection
import com.alibaba.intellij.smartfox.idea.common.util.BalloonNotifications
import com.alibaba.intellij.smartfox.idea.common.util.getService
import com.tordenix.intellij.util.UiUtils
import com.intellij.codeInspection.ex.InspectionToolWrapper
import com.intellij.notification.NotificationListener
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.application.ex.ApplicationManagerEx
import com.intellij.profile.codeInspection.ui.header.InspectionToolsConfigurable
import com.intellij.uiDesigner.core.GridConstraints
import com.intellij.uiDesigner.core.GridLayoutManager
import com.intellij.uiDesigner.core.Spacer

import java.awt.Color
import java.awt.Dimension
import java.awt.Font
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets

import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSeparator
import javax.swing.border.TitledBorder

import org.jdesktop.swingx.JXHyperlink
import org.jetbrains.annotations.Nls

/**
 * The controls are built once per instance and reused, so the fields below are nullable only
 * because setupUI assigns them after the object starts initialising.
 */
class CodingGuidelinesConfigurable : AbstractConfigurable() {
    @Nls(capitalization = Nls.Capitalization.Title)
    override fun getDisplayName(): String {
        return TITLE
    }

    companion object {
        private const val TITLE = "Coding Guidelines"
    }

    /**
     * Root panel handed to the settings framework; the listeners and apply also use it to guess
     * the current project.
     */
    private var contentPane: JPanel? = null
    /**
     * After init or reset it holds exactly two items, where index 0 stands for P3cConfig.localeZh
     * and index 1 for English.
     */
    private var comboLan: JComboBox<String>? = null
    private var realTimeCheckbox: JCheckBox? = null
    /**
     * Typed as JButton but created as a JXHyperlink in createUIComponents, which is why setupUI
     * may call it before anything else assigns it.
     */
    private var inspectionLink: JButton? = null
    private val p3cConfig: P3cConfig
    /**
     * Prefix of a bundle key; apply appends ".success" to it to fetch the restart notification
     * text.
     */
    private val textKey: String

    init {
        // Has to run before everything below, because the combo, checkbox and link stay null until
        // setupUI creates them and the !! calls would throw.
        setupUI()
        p3cConfig = getService(P3cConfig::class.java)
        textKey = "com.alibaba.intellij.p3c.action.switch_language.text"
        // The item order must match the index mapping used in createComponent, reset and apply.
        comboLan!!.addItem("简体中文")
        comboLan!!.addItem("English")
        // This click applies at once, outside apply(), so a change here is not undone by
        // cancelling the dialog.
        realTimeCheckbox!!.addActionListener {
            val openProjects = ProjectManager.getInstance().openProjects
            openProjects.forEach {
                val smartFoxConfig = ServiceManager.getService(it, SmartFoxProjectConfig::class.java)
                val inspections = Inspections.aliInspections(
                    it
                ) { tool: InspectionToolWrapper<*, *> -> tool.tool is AliBaseInspection }
                // toggleInspection receives the flag before it is flipped. Example: if
                // projectInspectionClosed is true, the call gets true, the flag becomes false and
                // enableRealTimeMode becomes true.
                InspectionProfileService.toggleInspection(it, inspections, smartFoxConfig.projectInspectionClosed)
                smartFoxConfig.projectInspectionClosed = !smartFoxConfig.projectInspectionClosed
                // p3cConfig is shared across projects, so with several projects open its final
                // value follows the last project in openProjects.
                p3cConfig.enableRealTimeMode = !smartFoxConfig.projectInspectionClosed
            }
        }
        inspectionLink!!.addActionListener {
            // Runs before the settings dialog opens, and the project for that dialog is guessed
            // from contentPane.
            UiUtils.closeCurrentWindowIfNotMain()
            ShowSettingsUtil.getInstance().showSettingsDialog(
                ProjectUtil.guessCurrentProject(
                    contentPane
                ), InspectionToolsConfigurable::class.java
            )
        }
    }

    /**
     * Refreshes the controls from the stored config on each call. Any locale other than localeZh
     * selects English (index 1).
     */
    override fun createComponent(): JComponent? {
        realTimeCheckbox!!.isSelected = p3cConfig.enableRealTimeMode
        comboLan!!.selectedIndex = if (p3cConfig.locale == P3cConfig.localeZh) 0 else 1
        return contentPane
    }

    @Throws(ConfigurationException::class)
    override fun apply() {
        // Only the language is applied here, because the checkbox already took effect on click.
        // Index 0 maps to localeZh and every other index to localeEn.
        val locale = if (comboLan!!.selectedIndex == 0) P3cConfig.localeZh else P3cConfig.localeEn
        // If the choice equals the stored locale, nothing happens, so pressing apply twice toggles
        // at most once. Example: stored localeEn, index 0 chosen, so locale is localeZh, they
        // differ, and toggleLanguage runs.
        if (locale != p3cConfig.locale) {
            p3cConfig.toggleLanguage()
            // The notification is sticky. Its listener expires it and restarts the application
            // through ApplicationManagerEx, so the new language only shows after that restart.
            BalloonNotifications.showSuccessNotification(P3cBundle.getMessage("$textKey.success"),
                ProjectUtil.guessCurrentProject(contentPane), NotificationListener { notification, _ ->
                    notification.expire()
                    ApplicationManagerEx.getApplicationEx().restart(false)
                }, sticky = true)
        }
    }

    override fun reset() {
        // Clears the list before adding the items again, because init already added two and they
        // would otherwise repeat, which would break the index mapping.
        comboLan!!.removeAllItems()
        comboLan!!.addItem("简体中文")
        comboLan!!.addItem("English")
        comboLan!!.selectedIndex = if (p3cConfig.locale == P3cConfig.localeZh) 0 else 1
        realTimeCheckbox!!.isSelected = p3cConfig.enableRealTimeMode
        // Every reset leaves the page flagged as modified, whether or not anything differs from
        // the config.
        isModified = true
    }

    private fun createUIComponents() {
        // Must run before setupUI adds the link to panel8, because that code dereferences
        // inspectionLink with !!.
        inspectionLink = JXHyperlink()
        inspectionLink!!.setText("Cloud Toolkit Code Guidelines Check Inspections")
        (inspectionLink as JXHyperlink).clickedColor =
            (inspectionLink as JXHyperlink).unclickedColor
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     *
     * @noinspection ALL
     */
    private fun setupUI() {
        // Creates the hyperlink first, because the layout code below expects it to exist.
        createUIComponents()
        val panel1 = JPanel()
        // Outer 2x2 grid: contentPane sits in cell (0,0), and spacers fill (0,1) and (1,0) so the
        // content keeps to the top-left.
        panel1.layout = GridLayoutManager(2, 2, Insets(0, 0, 0, 0), -1, -1, false, false)
        contentPane = JPanel()
        // Two rows: row 0 holds panel3 with every setting, and row 1 holds panel2, which holds
        // only a spacer.
        contentPane!!.setLayout(GridLayoutManager(2, 1, Insets(10, 10, 10, 10), -1, -1, false, false))
        panel1.add(
            contentPane,
            GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, 3, 3, null, null, null)
        )
        val panel2 = JPanel()
        panel2.layout = GridLayoutManager(1, 1, Insets(0, 0, 0, 0), -1, -1, false, false)
        contentPane!!.add(
            panel2,
            GridConstraints(
                1,
                0,
                1,
                1,
                GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK or GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK,
                null,
                null,
                null
            )
        )
        val spacer1 = Spacer()
        panel2.add(
            spacer1,
            GridConstraints(
                0,
                0,
                1,
                1,
                GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_GROW or GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK,
                null,
                null,
                null
            )
        )
        val panel3 = JPanel()
        // GridBag rows of panel3: 0 title, 1 "Set Language" label and separator, 2 language row
        // (panel4), 3 empty panel7, 4 "Real-time mode" label and separator, 5 checkbox (panel6), 6
        // link (panel8).
        panel3.layout = GridBagLayout()
        contentPane!!.add(
            panel3,
            GridConstraints(
                0,
                0,
                1,
                1,
                GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK or GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED,
                null,
                null,
                null
            )
        )
        val label1 = JLabel()
        // Passing null as the name keeps the label's current family and changes only the style to
        // bold and the size to 12. If the label has no font, null comes back and the font is left
        // as it is.
        val label1Font = this.getFont(null, Font.BOLD, 12, label1.font)
        if (label1Font != null) label1.font = label1Font
        label1.text = "Coding Guidelines"
        var gbc: GridBagConstraints
        gbc = GridBagConstraints()
        gbc.gridx = 0
        gbc.gridy = 0
        // Spans five columns so the title stretches across the label column and the separator
        // columns.
        gbc.gridwidth = 5
        gbc.weightx = 1.0
        gbc.anchor = GridBagConstraints.WEST
        gbc.insets = Insets(5, 5, 5, 5)
        panel3.add(label1, gbc)
        val panel4 = JPanel()
        panel4.layout = GridBagLayout()
        gbc = GridBagConstraints()
        gbc.gridx = 0
        gbc.gridy = 2
        gbc.gridwidth = 5
        gbc.weightx = 1.0
        gbc.fill = GridBagConstraints.BOTH
        gbc.insets = Insets(5, 5, 5, 5)
        panel3.add(panel4, gbc)
        // Empty border with a null title, so the row looks like plain space and only the colour
        // argument is set.
        panel4.border = BorderFactory.createTitledBorder(
            BorderFactory.createEmptyBorder(),
            null,
            TitledBorder.DEFAULT_JUSTIFICATION,
            TitledBorder.DEFAULT_POSITION,
            null,
            Color(-4473925)
        )
        val label2 = JLabel()
        label2.text = " Language"
        gbc = GridBagConstraints()
        gbc.gridx = 0
        gbc.gridy = 0
        gbc.anchor = GridBagConstraints.WEST
        gbc.insets = Insets(20, 10, 20, 10)
        panel4.add(label2, gbc)
        // Created empty; the constructor adds the language items after setupUI returns.
        comboLan = JComboBox()
        gbc = GridBagConstraints()
        gbc.gridx = 1
        gbc.gridy = 0
        gbc.weightx = 1.0
        gbc.anchor = GridBagConstraints.WEST
        gbc.fill = GridBagConstraints.HORIZONTAL
        gbc.insets = Insets(20, 5, 20, 5)
        panel4.add(comboLan, gbc)
        val panel5 = JPanel()
        panel5.layout = GridLayoutManager(1, 1, Insets(0, 0, 0, 0), -1, -1, false, false)
        gbc = GridBagConstraints()
        gbc.gridx = 2
        gbc.gridy = 0
        // With weightx 2.0, this filler takes twice the combo's share of spare width, so the combo
        // gets a third of it.
        gbc.weightx = 2.0
        gbc.weighty = 1.0
        gbc.fill = GridBagConstraints.BOTH
        panel4.add(panel5, gbc)
        val label3 = JLabel()
        label3.text = "Real-time mode "
        gbc = GridBagConstraints()
        gbc.gridx = 0
        gbc.gridy = 4
        gbc.anchor = GridBagConstraints.WEST
        gbc.insets = Insets(10, 10, 10, 8)
        panel3.add(label3, gbc)
        val panel6 = JPanel()
        // The checkbox sits in cell (0,0). The spacers in (0,1) and (1,0) push it to the top-left
        // of this 2x2 grid.
        panel6.layout = GridLayoutManager(2, 2, Insets(0, 0, 0, 0), -1, -1, false, false)
        gbc = GridBagConstraints()
        gbc.gridx = 0
        gbc.gridy = 5
        gbc.gridwidth = 5
        gbc.weightx = 2.0
        gbc.weighty = 1.0
        gbc.fill = GridBagConstraints.BOTH
        gbc.insets = Insets(5, 5, 5, 5)
        panel3.add(panel6, gbc)
        realTimeCheckbox = JCheckBox()
        // The checkbox starts with default selection; createComponent and reset set the real value
        // from the config.
        realTimeCheckbox!!.text = "Enable automatically check when the file is opened"
        panel6.add(
            realTimeCheckbox, GridConstraints(
                0,
                0,
                1,
                1,
                GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_CAN_SHRINK or GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED,
                null,
                null,
                null,
                1
            )
        )
        val spacer2 = Spacer()
        panel6.add(
            spacer2,
            GridConstraints(
                0,
                1,
                1,
                1,
                GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_GROW or GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK,
                null,
                Dimension(34, 11),
                null
            )
        )
        val spacer3 = Spacer()
        panel6.add(
            spacer3,
            GridConstraints(
                1,
                0,
                1,
                1,
                GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_VERTICAL,
                GridConstraints.SIZEPOLICY_CAN_SHRINK,
                GridConstraints.SIZEPOLICY_CAN_GROW or GridConstraints.SIZEPOLICY_WANT_GROW,
                null,
                null,
                null
            )
        )
        // Separators at gridx 1 spanning two columns draw a rule after the section label in the
        // same row; this one belongs to row 4 (real-time mode).
        val separator1 = JSeparator()
        gbc = GridBagConstraints()
        gbc.gridx = 1
        gbc.gridy = 4
        gbc.gridwidth = 2
        gbc.fill = GridBagConstraints.BOTH
        gbc.insets = Insets(18, 0, 10, 10)
        panel3.add(separator1, gbc)
        val label4 = JLabel()
        label4.text = "Set Language"
        gbc = GridBagConstraints()
        gbc.gridx = 0
        gbc.gridy = 1
        gbc.anchor = GridBagConstraints.WEST
        gbc.insets = Insets(10, 10, 10, 8)
        panel3.add(label4, gbc)
        val separator2 = JSeparator()
        gbc = GridBagConstraints()
        gbc.gridx = 1
        gbc.gridy = 1
        gbc.gridwidth = 2
        gbc.fill = GridBagConstraints.BOTH
        gbc.insets = Insets(18, 0, 10, 10)
        // Matching rule for row 1, next to "Set Language".
        panel3.add(separator2, gbc)
        val panel7 = JPanel()
        panel7.layout = GridLayoutManager(1, 1, Insets(0, 0, 0, 0), -1, -1, false, false)
        gbc = GridBagConstraints()
        gbc.gridx = 0
        gbc.gridy = 3
        gbc.gridwidth = 5
        gbc.fill = GridBagConstraints.BOTH
        panel3.add(panel7, gbc)
        val panel8 = JPanel()
        panel8.layout = GridLayoutManager(1, 2, Insets(0, 0, 0, 0), -1, -1, false, false)
        gbc = GridBagConstraints()
        gbc.gridx = 0
        gbc.gridy = 6
        gbc.gridwidth = 5
        gbc.fill = GridBagConstraints.BOTH
        panel3.add(panel8, gbc)
        // This text repeats the text already set in createUIComponents.
        inspectionLink!!.text = "Cloud Toolkit Code Guidelines Check Inspections"
        panel8.add(
            inspectionLink, GridConstraints(
                0,
                0,
                1,
                1,
                GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_CAN_SHRINK or GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED,
                null,
                null,
                null
            )
        )
        val spacer4 = Spacer()
        panel8.add(
            spacer4,
            GridConstraints(
                0,
                1,
                1,
                1,
                GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_GROW or GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK,
                null,
                null,
                null
            )
        )
        val spacer5 = Spacer()
        // Fills the right cell of panel1's first row.
        panel1.add(
            spacer5,
            GridConstraints(
                0,
                1,
                1,
                1,
                GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_GROW or GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK,
                null,
                null,
                null
            )
        )
        val spacer6 = Spacer()
        // Fills the lower cell of panel1, pushing contentPane upward.
        panel1.add(
            spacer6,
            GridConstraints(
                1,
                0,
                1,
                1,
                GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_VERTICAL,
                GridConstraints.SIZEPOLICY_CAN_SHRINK,
                GridConstraints.SIZEPOLICY_CAN_GROW or GridConstraints.SIZEPOLICY_WANT_GROW,
                null,
                null,
                null
            )
        )
    }

    /**
     * Builds a font from currentFont, overriding only the given parts. A null currentFont returns
     * null, a null name keeps the current family, and a negative style or size keeps the current
     * value.
     */
    private fun getFont(fontName: String?, style: Int, size: Int, currentFont: Font?): Font? {
        if (currentFont == null) {
            return null
        }
        val resultName: String
        resultName = if (fontName == null) {
            currentFont.name
        } else {
            val testFont = Font(fontName, Font.PLAIN, 10)
            // A named font is used only if it can display both 'a' and '1'; otherwise the current
            // family is kept.
            if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
                fontName
            } else {
                currentFont.name
            }
        }
        // Example: getFont(null, Font.BOLD, 12, f) returns f's family, bold, at size 12. With
        // style -1 and size -1 it returns f's family, style and size.
        return Font(resultName, if (style >= 0) style else currentFont.style, if (size >= 0) size else currentFont.size)
    }

}
