/*
 * Implements every CosyStartupListener callback as an empty method, so subclasses override only
 * the events they need.
 */
package com.tordenix.intellij.qoder.core;

public class CosyStartupAdapter implements CosyStartupListener {
    @Override
    public void onStartup() {

    }

    @Override
    public void onTimeout() {

    }

    @Override
    public void onFailed() {

    }

    @Override
    public void onCancelled() {

    }
}
