/*
 * Builds the panel shown above an amd editor. It looks up the registered action group by ID, turns
 * it into a horizontal toolbar and left-aligns that toolbar in a flow layout.
 */
package com.tordenix.intellij.cosy.editor.amd

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.editor.Editor
import java.awt.FlowLayout
import javax.swing.JPanel

class AmdEditorHeaderComponent(editor: Editor) : JPanel(FlowLayout(FlowLayout.LEFT)) {
    init {
        val actionGroup = ActionManager.getInstance().getAction("CosyAmdEditorActionGroup") as ActionGroup
        val toolbar: ActionToolbar =
            ActionManager.getInstance().createActionToolbar("CosyAmdEditorToolbar", actionGroup, true)
        // Targeting the editor's content component makes the toolbar actions take data such as
        // EDITOR and VIRTUAL_FILE from this editor.
        toolbar.setTargetComponent(editor.contentComponent)
        add(toolbar.component)
    }
}
