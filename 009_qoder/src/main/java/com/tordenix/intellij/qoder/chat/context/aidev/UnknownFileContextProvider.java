/*
 * Binds the UNKNOWN status to a provider that takes all row rendering and click handling unchanged
 * from the base provider.
 */
package com.tordenix.intellij.qoder.chat.context.aidev;

import com.tordenix.intellij.cosy.chat.context.aidev.BaseAIDevFileContextProvider;
import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileStatusEnum;

/**
 * 状态未知
 */
public class UnknownFileContextProvider extends BaseAIDevFileContextProvider {

    @Override
    public AIDevFileStatusEnum getStatus() {
        return AIDevFileStatusEnum.UNKNOWN;
    }
}
