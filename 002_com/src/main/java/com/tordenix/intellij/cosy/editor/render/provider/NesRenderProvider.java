/*
 * Contract for next-edit renderers: render draws a suggestion from its context,
 * hasShowingInlineEdit reports whether one is visible, and getVisibleRect gives an editor's
 * visible area. Extending Disposable ties each provider to the platform's dispose lifecycle.
 */
package com.tordenix.intellij.cosy.editor.render.provider;

import com.tordenix.intellij.cosy.editor.render.InlineDiffRenderContext;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;

import java.awt.Rectangle;

import org.jetbrains.annotations.NotNull;

public interface NesRenderProvider extends Disposable {
    /**
     * 渲染行间差异
     */
    void render(InlineDiffRenderContext context);
    /**
     * 是否在展示行间差异或者弹窗
     */
    boolean hasShowingInlineEdit();

    /**
     * 获取文档可见范围
     */
    Rectangle getVisibleRect(@NotNull Editor editor);


    NesAcceptPanel getAcceptPanel();
}
