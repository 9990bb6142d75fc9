/*
 * Marks AI-development file rows as applying-cancelled, inheriting all rendering and click
 * handling from the base provider.
 */
package com.tordenix.intellij.cosy.chat.context.aidev;

import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileStatusEnum;

/**
 * AI 开发文件取消应用中上下文
 */
public class ApplyingCanceledFileContextProvider extends BaseAIDevFileContextProvider {
    @Override
    public AIDevFileStatusEnum getStatus() {
        return AIDevFileStatusEnum.APPLYING_CANCELLED;
    }
}
