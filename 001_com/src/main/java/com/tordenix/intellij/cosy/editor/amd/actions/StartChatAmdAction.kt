/*
 * Sends the current amd editor's content to the AI service in agent or ask mode, chosen from the
 * document's front matter. Only the front matter plus the first page, as split by MarkdownUtil, is
 * sent.
 */
package com.tordenix.intellij.cosy.editor.amd.actions

import com.tordenix.intellij.cosy.service.CosyAiSimpleService
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle
import com.tordenix.intellij.cosy.util.MarkdownUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys

open class StartChatAmdAction : AmdBaseAction() {
    override fun update(e: AnActionEvent) {
        e.presentation.setText(CosyBundle.message("action.CosyStartChatAmdAction.text"))
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project
        val editor = e.getData(CommonDataKeys.EDITOR) ?: return
        val mdAllText = editor.document.text
        // Whitespace-only documents do nothing.
        if (mdAllText.trim().isEmpty()) {
            return
        }
        val markdownInfo = MarkdownUtil.parseMarkdownBasicInfo(mdAllText)

        // 从front_matter中提取mode值
        var mode = "chat"
        val frontMatterContent = markdownInfo.frontMatter
        if (!frontMatterContent.isNullOrEmpty()) {
            val frontMatterMap = MarkdownUtil.parseMarkdownFrontMatter(frontMatterContent)
            if (frontMatterMap.containsKey("mode")) {
                // The value is turned into text and compared case-insensitively, and any other
                // value, or a missing key, keeps chat. For example, mode: Agent selects agent,
                // while mode: edit stays chat.
                val modeValue = frontMatterMap["mode"].toString()
                if (modeValue.equals("agent", ignoreCase = true)) {
                    mode = "agent"
                }
            }
        }

        if (mode == "agent") {
            CosyAiSimpleService.getInstance(project).triggerAgent(markdownInfo.frontMatterAndFirstPage)
        } else {
            CosyAiSimpleService.getInstance(project).triggerAsk(markdownInfo.frontMatterAndFirstPage)
        }
    }
}
