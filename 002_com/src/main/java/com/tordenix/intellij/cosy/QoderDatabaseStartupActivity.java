/*
 * Runs in the background when a project opens: it makes a DatabaseChangeListener bound to that
 * project and passes its onChanged method to DatabaseUtil as the data-source change callback,
 * together with a new connection to the project message bus.
 */
package com.tordenix.intellij.cosy;

import com.tordenix.intellij.cosy.diagnostic.Logger;
import com.tordenix.intellij.qoder.listener.DatabaseChangeListener;
import com.tordenix.intellij.qoder.util.DatabaseUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;

import org.jetbrains.annotations.NotNull;

/**
 * 初始化监听
 */
public class QoderDatabaseStartupActivity implements StartupActivity.Background {
    public static final Logger log = Logger.getInstance(QoderDatabaseStartupActivity.class);

    @Override
    public void runActivity(@NotNull Project project) {
        // A fixed marker string that shows in the log that this activity ran.
        log.info("QJB-db-100");
        final DatabaseChangeListener databaseChangeListener = new DatabaseChangeListener(project);
        DatabaseUtil.registerDataSourceChangeListener(project,   project.getMessageBus().connect(), databaseChangeListener::onChanged);
    }

}
