package com.tordenix.intellij.qoder;

import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.core.BinaryManager;
import com.tordenix.intellij.qoder.core.BinaryUpdater;
import com.tordenix.intellij.qoder.util.ThreadUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Application-wide start of the assistant, run once however many projects open: checks the
 * language server program and lets it update itself in the background.
 */
public final class QoderApplication {
    private static final AtomicBoolean INITIALIZED = new AtomicBoolean();

    private QoderApplication() {
    }

    public static void init() {
        if (!INITIALIZED.compareAndSet(false, true)) {
            return;
        }
        if (BinaryManager.INSTANCE.checkBinary(false)) {
            ThreadUtil.execute(() -> BinaryUpdater.checkUpdate(CosyConfig.getHomeDirectory().toFile()));
        }
    }
}
