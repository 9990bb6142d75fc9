package com.tordenix.intellij.cosy.editor;

import com.intellij.openapi.editor.EditorCustomElementRenderer;
import com.intellij.openapi.editor.Inlay;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 飞线渲染对象
 *
 **/
public interface CosyInlayRenderer extends EditorCustomElementRenderer {
    /**
     * 获取 inlay 的内容行
     *
     * @return 内容行
     */
    @NotNull
    List<String> getContentLines();

    /**
     * 获取 inlay 实例
     *
     * @return inlay 实例
     */
    @Nullable
    Inlay<?> getInlay();
}
