package com.tordenix.intellij.qoder;

import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.core.BinaryManager;
import com.tordenix.intellij.qoder.core.BinaryUpdater;
import com.tordenix.intellij.qoder.listener.CosyPluginStateListener;
import com.tordenix.intellij.qoder.util.ThreadUtil;
import com.intellij.ide.plugins.PluginInstaller;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Application-wide start of the assistant, run once however many projects open: listens for the
 * plugin's install and uninstall, checks the language server program and lets it update itself in
 * the background.
 */
public final class QoderApplication {
    private static final AtomicBoolean INITIALIZED = new AtomicBoolean();

    private QoderApplication() {
    }

    public static void init() {
        if (!INITIALIZED.compareAndSet(false, true)) {
            return;
        }
        PluginInstaller.addStateListener(new CosyPluginStateListener());
        if (BinaryManager.INSTANCE.checkBinary(false)) {
            ThreadUtil.execute(() -> BinaryUpdater.checkUpdate(CosyConfig.getHomeDirectory().toFile()));
        }
    }
}
