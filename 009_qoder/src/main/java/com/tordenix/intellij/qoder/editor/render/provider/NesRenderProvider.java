/*
 * Declares the renderer contract for inline edit suggestions: render draws the diff described by a
 * context, and because implementations are Disposable they are released through the platform's
 * dispose mechanism.
 */
package com.tordenix.intellij.qoder.editor.render.provider;

import com.tordenix.intellij.qoder.editor.render.InlineDiffRenderContext;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;

import java.awt.Rectangle;

import org.jetbrains.annotations.NotNull;

public interface NesRenderProvider extends Disposable {

    /**
     * render add/remove/modify fragments
     */
    void render(InlineDiffRenderContext context);

    boolean hasShowingInlineEdit();

    Rectangle getVisibleRect(@NotNull Editor editor);
}
