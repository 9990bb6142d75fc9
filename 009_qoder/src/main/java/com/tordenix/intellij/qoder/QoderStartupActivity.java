/*
 * Runs in the background once a project opens and attaches the plugin's listeners to that
 * project's message bus. IDE action events go to an IdeSelfActionListener, and data source changes
 * reach a project-bound DatabaseChangeListener through the callback that DatabaseUtil registers.
 */
package com.tordenix.intellij.qoder;

import com.tordenix.intellij.qoder.listener.DatabaseChangeListener;
import com.tordenix.intellij.qoder.listener.IdeSelfActionListener;
import com.tordenix.intellij.qoder.util.DatabaseUtil;
import com.intellij.openapi.actionSystem.ex.AnActionListener;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;

import org.jetbrains.annotations.NotNull;

public class QoderStartupActivity implements StartupActivity.Background {

    public static final Logger log = Logger.getInstance(QoderStartupActivity.class);
    @Override
    public void runActivity(@NotNull Project project) {
        log.info("Lingma plugin run activity...");
        MessageBus bus = project.getMessageBus();
        // The action listener and the data source callback below each get their own connection
        // from the same project bus.
        MessageBusConnection connection = bus.connect();
        connection.subscribe(AnActionListener.TOPIC, new IdeSelfActionListener());
        DatabaseChangeListener databaseChangeListener = new DatabaseChangeListener(project);
        DatabaseUtil.registerDataSourceChangeListener(project, project.getMessageBus().connect(), databaseChangeListener::onChanged);
    }
}
