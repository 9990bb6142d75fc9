/*
 * Tracks at most one credits usage popup per project in the project's user data, so callers can
 * tell whether one is already open.
 */
package com.tordenix.intellij.cosy.ui.components

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.util.Key

object CreditsUsagePopupRegistry {

    private val ACTIVE_POPUP_KEY = Key.create<JBPopup>(
        "com.tordenix.intellij.cosy.ui.components.CreditsUsagePopup"
    )

    /**
     * A popup that is disposed or hidden is dropped from the slot when read, so a stale entry
     * cleans itself up and the answer is false.
     */
    fun hasVisiblePopup(project: Project): Boolean {
        val popup = project.getUserData(ACTIVE_POPUP_KEY) ?: return false
        if (popup.isDisposed || !popup.isVisible) {
            clear(project, popup)
            return false
        }
        return true
    }

    /**
     * Overwrites any earlier popup without closing it.
     */
    fun register(project: Project, popup: JBPopup) {
        project.putUserData(ACTIVE_POPUP_KEY, popup)
    }

    /**
     * Clears only when the stored popup is this exact instance, so closing an older popup cannot
     * erase a newer one registered after it.
     */
    fun clear(project: Project, popup: JBPopup) {
        if (project.getUserData(ACTIVE_POPUP_KEY) === popup) {
            project.putUserData(ACTIVE_POPUP_KEY, null)
        }
    }

}
