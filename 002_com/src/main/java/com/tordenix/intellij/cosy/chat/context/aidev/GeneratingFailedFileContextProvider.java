/*
 * Row for files whose generation failed; it supplies the status, and the base provider handles the
 * rest.
 */
package com.tordenix.intellij.cosy.chat.context.aidev;

import com.tordenix.intellij.cosy.chat.enums.aidev.AIDevFileStatusEnum;

public class GeneratingFailedFileContextProvider
        extends BaseAIDevFileContextProvider {


    @Override
    public AIDevFileStatusEnum getStatus() {
        return AIDevFileStatusEnum.GENERATING_FAILED;
    }
}
