package com.tordenix.intellij.qoder.completion.action;

/**
 * Qoder相关的Action接口。
 * <p>
 *
 */
public interface QoderAction {
}
