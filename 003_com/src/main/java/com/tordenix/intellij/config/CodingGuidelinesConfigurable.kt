/*
 * Builds a settings page where the user picks the inspection language and turns real-time checking
 * on or off, with a link to the IDE's inspection settings. The init block builds the Swing form
 * through setupUI and fills the language combo. createComponent copies the stored P3cConfig values
 * into the controls and returns contentPane. apply writes the controls back: a changed language
 * toggles the locale and posts a notification whose action restarts the application, and the
 * real-time flag is stored and then synced with the inspections of each open project. reset
 * rebuilds the combo items and reloads both controls from P3cConfig.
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
import com.intellij.notification.Notification
import com.intellij.openapi.application.ex.ApplicationManagerEx
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.ProjectUtil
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
import java.util.Locale
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSeparator
import javax.swing.border.TitledBorder
import javax.swing.plaf.FontUIResource
import javax.swing.text.StyleContext
import org.jdesktop.swingx.JXHyperlink
import org.jetbrains.annotations.Nls

/**
 * The form fields below are declared before the init block, so their null initializers run first
 * and setupUI then assigns them. If they were declared after init, their initializers would run
 * later and put null back over the built controls. Every member reads them with !! on the
 * assumption that init has already run.
 */
class CodingGuidelinesConfigurable : AbstractConfigurable() {
    @Nls(capitalization = Nls.Capitalization.Title) override fun getDisplayName() = "Coding Guidelines"
    /**
     * Settings object that createComponent, apply and reset all read from and write to. The cast
     * throws ClassCastException at construction if the service is of another type.
     */
    private val p3cConfig: P3cConfig = getService(P3cConfig::class.java) as P3cConfig
    /**
     * Bundle key prefix; apply appends ".success" to it to look up the message shown after a
     * language switch.
     */
    private val textKey = "com.alibaba.intellij.p3c.action.switch_language.text"
    /**
     * Root panel handed to the settings dialog, and also the component used to guess the current
     * project.
     */
    private var contentPane: JPanel? = null
    private var comboLan: JComboBox<String>? = null
    private var realTimeCheckbox: JCheckBox? = null
    /**
     * Typed as JButton but created as a JXHyperlink in createUIComponents, and the casts made
     * there rely on that.
     */
    private var inspectionLink: JButton? = null

    /**
     * Reloads the controls from P3cConfig each time the page's component is requested, then
     * returns the panel built in init. Index 0 is the Chinese item and index 1 is English,
     * matching the order init adds them; any locale other than localeZh selects English.
     */
    override fun createComponent(): JComponent? {
        realTimeCheckbox!!.isSelected = p3cConfig.enableRealTimeMode
        comboLan!!.selectedIndex = if (p3cConfig.getLocale() == P3cConfig.localeZh) 0 else 1
        return contentPane
    }

    /**
     * Items are added in the fixed order Chinese, then English, and createComponent, apply and
     * reset all map combo indices to locales by that order.
     */
    init {
        setupUI()
        comboLan!!.addItem("简体中文")
        comboLan!!.addItem("English")
        inspectionLink!!.addActionListener {
            UiUtils.closeCurrentWindowIfNotMain()
            // show all of inspections in this project
            val cur = ProjectUtil.guessCurrentProject(contentPane)
            // Opens the IDE's inspection settings page for the project guessed from this panel's
            // window.
            ShowSettingsUtil.getInstance().showSettingsDialog(cur, InspectionToolsConfigurable::class.java)
        }
    }

    @Throws(ConfigurationException::class)
    override fun apply() {
        // Index 0 means Chinese; any other index means English, including -1 when nothing is
        // selected.
        val expectLocal = if ((comboLan!!.selectedIndex == 0)) P3cConfig.localeZh else P3cConfig.localeEn

        // switch language if needed
        if (expectLocal != p3cConfig.getLocale()) {
            // toggleLanguage is called only when the chosen locale differs from the stored one,
            // and the code relies on that single call reaching the chosen locale.
            p3cConfig.toggleLanguage()

            // The notification's action first expires the balloon and then asks the application to
            // restart, so the restart happens only if the user triggers that action.
            BalloonNotifications.showSuccessNotification(
                P3cBundle.getMessage(textKey + ".success"), ProjectUtil.guessCurrentProject(contentPane),
                { notification: Notification, _ ->
                    notification.expire()
                    ApplicationManagerEx.getApplicationEx().restart(false)
                }, null, true
            )
        }

        // store the real-time mode setting
        val expectRealtime = realTimeCheckbox!!.isSelected
        // The global flag is stored before the per-project loop, so it is already saved even if
        // updating a project below throws.
        p3cConfig.enableRealTimeMode = expectRealtime

        // Only the projects open at this moment take part in the sync.
        val projects = ProjectManager.getInstance().openProjects

        // sync the ali inspections of every open project with the real-time mode
        for (project in projects) {
            // Each project has its own projectInspectionClosed flag, which is compared here with
            // the wanted real-time value.
            val smartFoxProjectConfig = ServiceManager.getService(project, SmartFoxProjectConfig::class.java)
            // Keeps only the tools whose inspection is an AliBaseInspection.
            val tools = Inspections.aliInspections(project) { it.tool is AliBaseInspection }
            // A closed flag equal to the wanted real-time value marks a project that is out of
            // sync. Example: real-time turned on (true) while the project's inspections are closed
            // (true). The tools are then toggled using the current closed value, and the flag
            // flips to false. A later apply with the same setting finds false != true and skips
            // the project.
            if (smartFoxProjectConfig.projectInspectionClosed == expectRealtime) {
                InspectionProfileService.toggleInspection(project, tools, smartFoxProjectConfig.projectInspectionClosed)
                smartFoxProjectConfig.projectInspectionClosed = !smartFoxProjectConfig.projectInspectionClosed
            }
        }
    }

    /**
     * Clears the combo before adding both items again, so repeated resets keep exactly two entries
     * instead of growing to four, six and so on. The selection then follows the same Chinese-to-0,
     * other-to-1 rule as createComponent.
     */
    override fun reset() {
        comboLan!!.removeAllItems()
        comboLan!!.addItem("简体中文")
        comboLan!!.addItem("English")
        comboLan!!.selectedIndex = if (p3cConfig.getLocale() == P3cConfig.localeZh) 0 else 1
        this.realTimeCheckbox!!.isSelected = p3cConfig.enableRealTimeMode
        isModified = true
    }

    /**
     * Called first in setupUI, so inspectionLink exists before the layout adds it. Giving the
     * clicked colour the unclicked value keeps the link's colour unchanged after a click.
     */
    private fun createUIComponents() {
        inspectionLink = JXHyperlink()
        inspectionLink!!.text = "Cloud Toolkit Code Guidelines Check Inspections"
        (inspectionLink as JXHyperlink).clickedColor = (inspectionLink as JXHyperlink).unclickedColor
    }

    /**
     * Builds the form layout.
     */
    private fun setupUI() {
        createUIComponents()
        // Outer 2x2 grid. contentPane sits at (0,0), a growing horizontal spacer at (0,1) and a
        // growing vertical spacer at (1,0), which push the content toward the top-left corner.
        val panel1 = JPanel()
        panel1.layout = GridLayoutManager(2, 2, Insets(0, 0, 0, 0), -1, -1, false, false)
        contentPane = JPanel()
        // 2x1 grid with a 10px margin on each side. Row 0 holds panel3 with all the controls, and
        // row 1 holds panel2, which contains only a spacer.
        contentPane!!.layout = GridLayoutManager(2, 1, Insets(10, 10, 10, 10), -1, -1, false, false)
        panel1.add(
            contentPane, GridConstraints(
                0,
                0,
                1,
                1,
                GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_CAN_SHRINK or GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK or GridConstraints.SIZEPOLICY_CAN_GROW,
                null,
                null,
                null
            )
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
        // GridBag panel with these rows: 0 is the title; 1 is the "Set Language" label and a
        // separator; 2 is panel4 with the language combo; 3 is the empty panel7; 4 is the
        // "Real-time mode" label and a separator; 5 is panel6 with the checkbox; 6 is panel8 with
        // the inspection link. The rows are added out of order, but gridy alone sets each one's
        // position.
        val panel3 = JPanel()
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
        val jlTitle = JLabel()
        val label1 = jlTitle
        // With no bundle name, getLabelFont keeps the label's own font name and changes only the
        // style and size, to bold 12. If it returns null, the label keeps its existing font.
        var jlLabelFont = this.getLabelFont(null, Font.BOLD, 12, jlTitle.font)
        if (jlLabelFont != null) label1.font = jlLabelFont
        label1.text = "Coding Guidelines"
        var gbc: GridBagConstraints
        gbc = GridBagConstraints()
        gbc.gridx = 0
        gbc.gridy = 0
        gbc.gridwidth = 5
        gbc.weightx = 1.0
        gbc.anchor = GridBagConstraints.WEST
        gbc.insets = Insets(5, 5, 5, 5)
        panel3.add(label1, gbc)
        // Language row. The label is at column 0, the combo at column 1 with weight 1.0, and the
        // empty panel5 at column 2 with weight 2.0. Extra width is therefore split 1:2, and the
        // combo receives a third of it.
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
        comboLan = JComboBox()
        val comboLan = this.comboLan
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
        gbc.weightx = 2.0
        gbc.weighty = 1.0
        gbc.fill = GridBagConstraints.BOTH
        panel4.add(panel5, gbc)
        val jlTitle1 = JLabel()
        jlTitle1.text = "Real-time mode "
        gbc = GridBagConstraints()
        gbc.gridx = 0
        gbc.gridy = 4
        gbc.anchor = GridBagConstraints.WEST
        gbc.insets = Insets(10, 10, 10, 8)
        panel3.add(jlTitle1, gbc)
        val panel6 = JPanel()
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
        realTimeCheckbox!!.text = "Enable automatically check when the file is opened"
        // The trailing 1 is the indent argument of GridConstraints, which shifts the checkbox one
        // indent step to the right within its cell.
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
        val separator1 = JSeparator()
        gbc = GridBagConstraints()
        // Sits beside the "Real-time mode" label in row 4 and spans columns 1 and 2. Its 18px top
        // inset, against 10px for the label, lowers the line from the top edge of the row; the
        // same pattern is used for separator2 in row 1.
        gbc.gridx = 1
        gbc.gridy = 4
        gbc.gridwidth = 2
        gbc.fill = GridBagConstraints.BOTH
        gbc.insets = Insets(18, 0, 10, 10)
        panel3.add(separator1, gbc)
        val jlTitle2 = JLabel()
        jlTitle2.text = "Set Language"
        gbc = GridBagConstraints()
        gbc.gridx = 0
        gbc.gridy = 1
        gbc.anchor = GridBagConstraints.WEST
        gbc.insets = Insets(10, 10, 10, 8)
        panel3.add(jlTitle2, gbc)
        val separator2 = JSeparator()
        gbc = GridBagConstraints()
        gbc.gridx = 1
        gbc.gridy = 1
        gbc.gridwidth = 2
        gbc.fill = GridBagConstraints.BOTH
        gbc.insets = Insets(18, 0, 10, 10)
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
        val inspectionLink =
            this.inspectionLink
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

    /** @noinspection ALL
     */
    private fun getLabelFont(
        resourceBundle: String?,
        style: Int,
        size: Int,
        currentFont: Font?
    ): Font? {
        // Returns null when there is no current font, and the caller then leaves the label's font
        // as it is.
        if (currentFont == null) return null
        val resourceFont: String = if (resourceBundle == null) {
            currentFont.name
        } else {
            // A named font is used only if it can render both 'a' and '1'; otherwise the current
            // font's name is kept.
            val testFont = Font(resourceBundle, Font.PLAIN, 10)
            if (testFont.canDisplay('a') && testFont.canDisplay('1')) resourceBundle else currentFont.name
        }
        // A negative style or size keeps the current font's value. For example, style BOLD with
        // size 12 gives a bold 12pt font, while size -1 would keep currentFont.size.
        val font = Font(resourceFont, if (style >= 0) style else currentFont.style, if (size >= 0) size else currentFont.size)
        // The os.name property falls back to an empty string, which never starts with "mac", so a
        // missing property takes the non-mac path.
        val isMac = System.getProperty("os.name", "").lowercase(Locale.ENGLISH).startsWith("mac")
        // On macOS a plain Font is built; elsewhere StyleContext.getFont returns a font for the
        // same family, style and size.
        val fontWithFallback =
            if (isMac) Font(font.family, font.style, font.size) else StyleContext().getFont(
                font.family, font.style, font.size
            )
        // Wrapped as a FontUIResource unless it already is one, which marks it as a UIResource
        // that a look-and-feel update may replace.
        return if (fontWithFallback is FontUIResource) fontWithFallback else FontUIResource(fontWithFallback)
    }

    companion object {
        private const val TITLE = "Coding Guidelines"
    }
}
