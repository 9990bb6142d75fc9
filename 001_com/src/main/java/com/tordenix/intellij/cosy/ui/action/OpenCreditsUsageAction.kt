/*
 * Toolbar action that opens the credits usage popup. update shows the action only for an open
 * project where CreditsUsageAvailability reports credits usage for the cached auth status.
 * actionPerformed repeats the checks at click time: it asks for login when the user is not logged
 * in, and refreshes availability through the language service before showing the popup.
 */
package com.tordenix.intellij.cosy.ui.action

import com.tordenix.intellij.qoder.core.Cosy
import com.tordenix.intellij.qoder.service.UserAuthService
import com.tordenix.intellij.cosy.ui.components.CreditsUsageAvailability
import com.tordenix.intellij.cosy.ui.components.CreditsUsagePopupPanel
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle
import com.tordenix.intellij.qoder.util.LoginUtil
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.UpdateInBackground
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.DumbAware

import icons.LingmaIcons

class OpenCreditsUsageAction : AnAction(), DumbAware, UpdateInBackground {

    private val log = Logger.getInstance(OpenCreditsUsageAction::class.java)

    override fun actionPerformed(anActionEvent: AnActionEvent) {
        val project = anActionEvent.project
        if (project == null) {
            log.warn("project is null, not act OpenCreditsUsageAction")
            return
        }

        // Uses the cached auth status, not a fresh query. A missing or logged-out status sends the
        // user to login instead of opening the popup.
        val authStatus = LoginUtil.getCachedAuthStatus(project)
        if (authStatus == null || !authStatus.isLoggedIn) {
            UserAuthService.getInstance().requireLogin(project)
            return
        }

        // Availability is checked again with a refresh at click time, because the visibility set
        // in update may be stale. When it reports false, nothing is shown.
        if (!CreditsUsageAvailability.refreshAndIsCreditsUsage(
                project,
                authStatus,
                Cosy.getLanguageService(project)
            )
        ) {
            return
        }

        try {
            CreditsUsagePopupPanel.showPopup(project, anActionEvent)
        } catch (e: Exception) {
            // Popup failures are logged here rather than thrown out of the action.
            log.error("Failed to show credits usage popup", e)
        }
    }

    /**
     * Runs through UpdateInBackground and passes only the cached status, which may be null even
     * when a project exists.
     */
    override fun update(e: AnActionEvent) {
        val project = e.project
        val authStatus = project?.let { LoginUtil.getCachedAuthStatus(it) }
        e.presentation.isVisible = project != null && CreditsUsageAvailability.isCreditsUsage(project, authStatus)
        e.presentation.text = CosyBundle.message("main.toolbar.btn.credits.usage")
        // The default icon is set only when the presentation has none, so an icon assigned
        // elsewhere is kept.
        if (e.presentation.icon == null) {
            e.presentation.icon = LingmaIcons.Usage20GreyIcon
        }
    }
}
