/*
 * Attaches a toolbar header to each newly created editor whose document is backed by a file with
 * the amd extension. The extension is lowercased before comparing, so a file named X.AMD also
 * qualifies.
 */
package com.tordenix.intellij.cosy.editor.amd

import com.intellij.openapi.editor.event.EditorFactoryEvent
import com.intellij.openapi.editor.event.EditorFactoryListener
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.FileDocumentManager

class AmdEditorFactoryListener : EditorFactoryListener {
    override fun editorCreated(event: EditorFactoryEvent) {
        val editor = event.editor
        // Only EditorEx exposes a settable header component, so plain Editor instances are
        // skipped.
        if (editor !is EditorEx) {
            return
        }

        val virtualFile = FileDocumentManager.getInstance().getFile(editor.document) ?: return
        if (virtualFile.extension?.lowercase() != "amd") {
            return
        }

        editor.headerComponent = AmdEditorHeaderComponent(editor)
    }
}
