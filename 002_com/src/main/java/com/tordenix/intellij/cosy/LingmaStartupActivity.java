/*
 * Runs once for each opened project on a background thread and subscribes an IdeSelfActionListener
 * to that project's AnActionListener topic, so the listener gets the IDE action events of that
 * project.
 */
package com.tordenix.intellij.cosy;

import com.tordenix.intellij.qoder.listener.IdeSelfActionListener;
import com.intellij.openapi.actionSystem.ex.AnActionListener;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;

import org.jetbrains.annotations.NotNull;

public class LingmaStartupActivity implements StartupActivity.Background {
    public static final Logger log = Logger.getInstance(LingmaStartupActivity.class);

    @Override
    public void runActivity(@NotNull Project project) {
        log.info("Lingma plugin run activity...");

        // init action listener
        final MessageBus bus = project.getMessageBus();
        // The connection comes from the project bus and is not disconnected here, so the
        // subscription lasts until that bus is disposed; each run of this activity adds one more
        // subscription.
        final MessageBusConnection connection = bus.connect();
        connection.subscribe(AnActionListener.TOPIC, new IdeSelfActionListener());
    }
}
