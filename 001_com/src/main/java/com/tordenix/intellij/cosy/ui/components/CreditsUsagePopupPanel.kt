/*
 * Shows a credits usage popup for a project. The usage is queried from the language server on a
 * pooled thread, and the popup is then built and shown on the UI thread. CreditsUsagePopupRegistry
 * records the shown popup per project: it is checked before the query and again before showing,
 * registered before the popup appears, and cleared when the popup closes. Quotas, the expiry date
 * and the links are added only when the result carries them.
 */
package com.tordenix.intellij.cosy.ui.components

import com.tordenix.intellij.cosy.core.lsp.model.model.CreditUsageResult
import com.tordenix.intellij.cosy.core.lsp.model.model.QuotaInfo
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle
import com.tordenix.intellij.qoder.core.Cosy
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import java.awt.Cursor
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.text.SimpleDateFormat
import java.util.Date
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * The credits usage popup of the tool window toolbar: the account's usage, its quotas and the links
 * to add credits or upgrade, queried from the language server when the popup opens. One popup per
 * project is shown at a time.
 */
object CreditsUsagePopupPanel {

    fun showPopup(project: Project, event: AnActionEvent) {
        // This early check stops a second server query while a popup is still open.
        if (CreditsUsagePopupRegistry.hasVisiblePopup(project)) {
            return
        }
        // The component is taken from the event here, on the calling thread, before the work moves
        // to the pooled thread.
        val owner = event.inputEvent?.component
        ApplicationManager.getApplication().executeOnPooledThread {
            // If the language service is missing or returns no result, the popup is not shown.
            val result = Cosy.getLanguageService(project)?.queryCreditUsage() ?: return@executeOnPooledThread
            ApplicationManager.getApplication().invokeLater {
                // The check is repeated because another popup may have opened, or the project may
                // have closed, while the query ran.
                if (project.isDisposed || CreditsUsagePopupRegistry.hasVisiblePopup(project)) {
                    return@invokeLater
                }
                val popup = JBPopupFactory.getInstance()
                    .createComponentPopupBuilder(buildContent(result), null)
                    .setTitle(CosyBundle.message("main.toolbar.btn.credits.usage"))
                    .setProject(project)
                    .setCancelOnClickOutside(true)
                    .createPopup()
                popup.addListener(object : JBPopupListener {
                    override fun onClosed(event: LightweightWindowEvent) {
                        // Clearing the entry when the popup closes lets the next call open a new
                        // one.
                        CreditsUsagePopupRegistry.clear(project, popup)
                    }
                })
                CreditsUsagePopupRegistry.register(project, popup)
                // The popup opens under the clicked component, or in the focus center when the
                // event had no component.
                if (owner != null) popup.showUnderneathOf(owner) else popup.showInFocusCenter()
            }
        }
    }

    private fun buildContent(result: CreditUsageResult): JPanel {
        val panel = JPanel()
        panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
        panel.border = BorderFactory.createEmptyBorder(8, 12, 8, 12)
        result.totalUsagePercentage?.let {
            // The percentage is shown with no decimals, rounding half up; for example, 42.6 gives
            // "43%".
            panel.add(JLabel(CosyBundle.message("credits.usage.total", String.format("%.0f%%", it))))
        }
        if (result.isQuotaExceeded == true) {
            panel.add(JLabel(CosyBundle.message("credits.usage.exceeded")))
        }
        addQuota(panel, "credits.usage.user.quota", result.userQuota)
        addQuota(panel, "credits.usage.addon.quota", result.addonQuota)
        addQuota(panel, "credits.usage.org.quota", result.orgResourcePackage)
        result.expiresAt?.let {
            // The value is read as epoch milliseconds and formatted as a date in the default time
            // zone.
            panel.add(JLabel(CosyBundle.message("credits.usage.expires", SimpleDateFormat("yyyy-MM-dd").format(Date(it)))))
        }
        addLink(panel, "credits.usage.add.credits", result.addCreditsUrl)
        addLink(panel, "credits.usage.upgrade", result.upgradeUrl)
        return panel
    }

    private fun addQuota(panel: JPanel, key: String, quota: QuotaInfo?) {
        // A quota without a total is skipped. A missing used amount counts as 0, and a missing
        // unit shows as empty.
        if (quota?.total == null) return
        val used = quota.used ?: 0f
        panel.add(JLabel(CosyBundle.message(key, format(used), format(quota.total!!), quota.unit ?: "")))
    }

    private fun format(value: Float): String =
        if (value == value.toLong().toFloat()) value.toLong().toString() else String.format("%.2f", value)

    private fun addLink(panel: JPanel, key: String, url: String?) {
        // A missing or blank URL adds no link.
        if (url.isNullOrBlank()) return
        // The anchor only gives the label its link look; the mouse listener is what opens the
        // browser.
        val link = JLabel("<html><a href=''>${CosyBundle.message(key)}</a></html>")
        link.cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        link.addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) = BrowserUtil.browse(url)
        })
        panel.add(link)
    }
}
