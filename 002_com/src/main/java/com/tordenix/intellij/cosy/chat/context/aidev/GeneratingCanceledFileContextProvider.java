/*
 * Row for files whose generation was cancelled; only the status differs, and clicks still open the
 * file.
 */
package com.tordenix.intellij.cosy.chat.context.aidev;

import com.tordenix.intellij.cosy.chat.enums.aidev.AIDevFileStatusEnum;

public class GeneratingCanceledFileContextProvider
        extends BaseAIDevFileContextProvider {

    @Override
    public AIDevFileStatusEnum getStatus() {
        return AIDevFileStatusEnum.GENERATING_CANCELLED;
    }
}
