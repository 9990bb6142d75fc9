/*
 * Binds the GENERATING status to a provider that takes all row rendering and click handling
 * unchanged from the base provider.
 */
package com.tordenix.intellij.qoder.chat.context.aidev;

import com.tordenix.intellij.cosy.chat.context.aidev.BaseAIDevFileContextProvider;
import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileStatusEnum;

public class GeneratingFileContextProvider extends BaseAIDevFileContextProvider {

    @Override
    public AIDevFileStatusEnum getStatus() {
        return AIDevFileStatusEnum.GENERATING;
    }

}
