/*
 * Marks AI-development file rows as applying-check-failed, inheriting all rendering and click
 * handling from the base provider.
 */
package com.tordenix.intellij.cosy.chat.context.aidev;

import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileStatusEnum;

/**
 * AI 开发文件检测失败上下文
 */
public class ApplyingCheckFailedFileContextProvider extends BaseAIDevFileContextProvider {
    @Override
    public AIDevFileStatusEnum getStatus() {
        return AIDevFileStatusEnum.APPLYING_CHECK_FAILED;
    }
}
