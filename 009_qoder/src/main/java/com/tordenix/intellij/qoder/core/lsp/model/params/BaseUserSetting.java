package com.tordenix.intellij.qoder.core.lsp.model.params;

/**
 * 基础参数
 */
public abstract class BaseUserSetting {
}
