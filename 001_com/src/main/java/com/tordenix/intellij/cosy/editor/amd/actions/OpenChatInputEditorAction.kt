/*
 * Opens an editable amd document named qoder.amd, seeded from the chat input panel that is active
 * in the project. ExpandEditorComponent combines the panel's text, chat mode, context tags and the
 * saved model choice into front matter plus body. That exact file name is what SaveAsNewAmdAction
 * checks for before it enables itself. With no active panel, the document opens empty.
 */
package com.tordenix.intellij.cosy.editor.amd.actions

import com.tordenix.intellij.cosy.ui.components.ExpandEditorComponent
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting
import com.tordenix.intellij.cosy.ui.search.generate.AskInputPanel
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle
import com.tordenix.intellij.qoder.util.EditorUtil
import com.intellij.lang.Language
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

private val log = Logger.getInstance(OpenChatInputEditorAction::class.java)

class OpenChatInputEditorAction : AmdBaseAction() {
    override fun update(e: AnActionEvent) {
        e.presentation.setText(CosyBundle.message("action.CosyOpenChatInputEditorAction.text"))
    }

    override fun actionPerformed(anActionEvent: AnActionEvent) {
        val project = anActionEvent.project ?: run {
            log.warn("project is null, skip OpenChatInputEditorAction")
            return
        }

        // A null result, meaning there is no active input panel, becomes empty content rather than
        // aborting the action.
        val fullContent = buildEditorContent(project) ?: ""

        EditorUtil.openEditableVirtualFile(
            project,
            "qoder.amd",
            fullContent,
            Language.findLanguageByID("Markdown")
        )
    }

    private fun buildEditorContent(project: Project): String? {
        val inputPanel = AskInputPanel.getActiveInputPanel(project) ?: return null

        val userInput = inputPanel.textArea?.text ?: ""
        val mode = inputPanel.chatMode
        val contextTags = inputPanel.inputTagsPanel?.tags
        val modelName = getSelectedModelName()
        // Requires a project with a base path; the non-null assertion throws otherwise.
        val basePath = project.basePath!!

        return ExpandEditorComponent.buildContentWithFrontmatter(
            userInput, mode, modelName, contextTags, basePath
        )
    }

    private fun getSelectedModelName(): String? {
        // A blank or absent selection yields null, so no model name goes into the front matter.
        return CosyPersistentSetting.getInstance().state?.chatModeClassSelected?.takeIf { it.isNotBlank() }
    }
}
