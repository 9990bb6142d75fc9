package com.tordenix.intellij.qoder.ui.ineditordiff

import com.tordenix.intellij.qoder.ui.diff.ComponentInlayAlignment
import com.tordenix.intellij.qoder.ui.diff.ComponentInlayRenderer
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.util.Disposer
import javax.swing.JComponent

/**
 * Adds a block inlay showing the renderer's component at the offset's line, placed as the
 * properties say; null when the editor takes no inlay there.
 */
fun Editor.addComponentInlay(offset: Int, properties: InlayProperties, renderer: ComponentInlayRenderer): Inlay<ComponentInlayRenderer>? =
    inlayModel.addBlockElement(offset, properties.isRelatesToPrecedingText, properties.isShowAbove, properties.priority, renderer)
        ?.also { showComponent(it) }

/**
 * Puts the renderer's component into the editor's content, where the renderer places it at the inlay's bounds;
 * disposing the inlay takes it out again.
 */
private fun Editor.showComponent(inlay: Inlay<ComponentInlayRenderer>) {
    val component = inlay.renderer.component
    contentComponent.add(component)
    Disposer.register(inlay) {
        contentComponent.remove(component)
        contentComponent.repaint()
    }
}

/**
 * Adds a block inlay showing the component, aligned as given.
 */
fun Editor.addComponentInlay(offset: Int, properties: InlayProperties, component: JComponent,
                             alignment: ComponentInlayAlignment): Inlay<ComponentInlayRenderer>? =
    addComponentInlay(offset, properties, ComponentInlayRenderer(component, alignment))

/**
 * Adds an inlay showing the renderer's component after the end of the offset's line.
 */
fun addComponentInlayAfterLineEnd(editor: Editor, offset: Int, properties: InlayProperties, renderer: ComponentInlayRenderer,
                                  relatesToPrecedingText: Boolean): Inlay<ComponentInlayRenderer>? =
    editor.inlayModel.addAfterLineEndElement(offset, relatesToPrecedingText, renderer)?.also { editor.showComponent(it) }
