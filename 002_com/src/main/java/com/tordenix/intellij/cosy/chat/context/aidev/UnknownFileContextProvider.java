/*
 * Fallback row with the UNKNOWN status; every behaviour comes from the base provider.
 */
package com.tordenix.intellij.cosy.chat.context.aidev;

import com.tordenix.intellij.cosy.chat.enums.aidev.AIDevFileStatusEnum;

public class UnknownFileContextProvider
        extends BaseAIDevFileContextProvider {

    @Override
    public AIDevFileStatusEnum getStatus() {
        return AIDevFileStatusEnum.UNKNOWN;
    }

}
