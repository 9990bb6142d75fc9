/*
 * Copies the first page of the current amd document into the chat input by publishing it on the
 * project message bus, then shows a confirmation in the status bar. Empty documents, and documents
 * with an empty first page, return before anything is published.
 */
package com.tordenix.intellij.cosy.editor.amd.actions

import com.tordenix.intellij.cosy.ui.search.location.CosyBundle
import com.tordenix.intellij.cosy.ui.search.topic.AddTextToChatNotifier
import com.tordenix.intellij.cosy.util.MarkdownUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.wm.WindowManager

open class SyncToInputAmdAction : AmdBaseAction() {
    override fun update(e: AnActionEvent) {
        e.presentation.setText(CosyBundle.message("action.CosySyncToInputAmdAction.text"))
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project!!
        val editor = e.getData(CommonDataKeys.EDITOR) ?: return
        val mdAllText = editor.document.text
        if (mdAllText.isEmpty()) {
            return
        }
        val markdownInfo = MarkdownUtil.parseMarkdownBasicInfo(mdAllText)
        if (markdownInfo.firstPage.isEmpty()) {
            return
        }

        // syncPublisher delivers to every subscriber of this topic before returning, so the status
        // message follows delivery.
        project.messageBus.syncPublisher(AddTextToChatNotifier.ADD_TEXT_TO_CHAT_NOTIFICATION)
            .addToChat(markdownInfo.firstPage)

        WindowManager.getInstance().getStatusBar(project)?.setInfo(
            CosyBundle.message("action.CosySyncToInputAmdAction.success")
        )
    }
}
