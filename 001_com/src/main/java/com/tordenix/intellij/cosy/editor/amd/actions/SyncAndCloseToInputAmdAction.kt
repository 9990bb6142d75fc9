/*
 * Does what SyncToInputAmdAction does, then closes the editor tab of the file in context. The
 * close still runs when the parent action returned early, for example on empty text. It is skipped
 * only when no virtual file is in context.
 */
package com.tordenix.intellij.cosy.editor.amd.actions

import com.tordenix.intellij.cosy.ui.search.location.CosyBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.fileEditor.FileEditorManager

class SyncAndCloseToInputAmdAction : SyncToInputAmdAction() {
    override fun update(e: AnActionEvent) {
        e.presentation.setText(CosyBundle.message("action.CosySyncAndCloseToInputAmdAction.text"))
    }

    override fun actionPerformed(e: AnActionEvent) {
        super.actionPerformed(e)
        val virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return
        val project = e.project!!
        FileEditorManager.getInstance(project).closeFile(virtualFile)
    }
}
