/*
 * Callbacks that report how a startup ended: success, timeout, failure or cancellation.
 */
package com.tordenix.intellij.qoder.core;

public interface CosyStartupListener {

    /**
     * 启动成功
     */
    void onStartup();

    /**
     * 启动超时
     */
    void onTimeout();

    /**
     * 启动失败
     */
    void onFailed();

    /**
     * 取消启动
     */
    void onCancelled();
}
