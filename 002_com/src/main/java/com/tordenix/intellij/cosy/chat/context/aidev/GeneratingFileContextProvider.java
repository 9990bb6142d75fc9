/*
 * Row for files being generated; the base provider draws it and opens the file on click.
 */
package com.tordenix.intellij.cosy.chat.context.aidev;

import com.tordenix.intellij.cosy.chat.enums.aidev.AIDevFileStatusEnum;

public class GeneratingFileContextProvider
        extends BaseAIDevFileContextProvider {

    @Override
    public AIDevFileStatusEnum getStatus() {
        return AIDevFileStatusEnum.GENERATING;
    }
}
