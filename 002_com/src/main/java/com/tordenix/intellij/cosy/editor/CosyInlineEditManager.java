package com.tordenix.intellij.cosy.editor;

import com.tordenix.intellij.cosy.editor.model.InlayDisposeEventEnum;
import com.tordenix.intellij.cosy.search.enums.InlineTriggerModeEnum;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;

import org.jetbrains.annotations.NotNull;

/**
 * 行内编辑能力
 *
 **/
public interface CosyInlineEditManager extends Disposable {
    /**
     * 获取单例
     *
     * @return 单例
     */
    @NotNull
    static CosyInlineEditManager getInstance() {
        // The manager is one application-level service shared by all editors, so every method
        // takes the target editor.
        return ApplicationManager.getApplication().getService(CosyInlineEditManager.class);
    }

    /**
     * 提示行内编辑指令
     *
     * @param editor      编辑器
     * @param triggerMode 触发模式
     */
    void inlineEdit(@NotNull Editor editor, InlineTriggerModeEnum triggerMode);

    /**
     * 在指定位置提示行内编辑指令
     *
     * @param editor      编辑器
     * @param offset      行内编辑提示的锚点偏移量
     * @param triggerMode 触发模式
     */
    void inlineEdit(@NotNull Editor editor, int offset, InlineTriggerModeEnum triggerMode);

    /**
     * 在指定位置提示行内编辑指令
     *
     * @param editor           编辑器
     * @param offset           行内编辑提示的锚点偏移量
     * @param triggerMode      触发模式
     * @param currentDisposeEvent 本次行内编辑的处理事件
     */
    void inlineEdit(@NotNull Editor editor, int offset, InlineTriggerModeEnum triggerMode, InlayDisposeEventEnum currentDisposeEvent);

    /**
     * 确定接受采纳该行内编辑内容
     * @param editor 编辑器
     * @return 成功与否
     */
    boolean applyInlineEdit(@NotNull Editor editor);

    /**
     * 清理 inline 编辑提示
     *
     * @param editor          编辑器
     * @param disposeEventEnum 处理事件枚举类型
     */
    void disposeInlineEdits(@NotNull Editor editor, InlayDisposeEventEnum disposeEventEnum, String reason);

    /**
     * 当前编辑窗口是否提示 inline 编辑
     *
     * @param editor 编辑器
     * @return 是否展示
     */
    boolean hasInlineEdits(@NotNull Editor editor);
}
