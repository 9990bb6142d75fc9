/*
 * Routes log events from loggers under "com.tordenix" to an IDE-side appender and toggles the tool
 * window that shows them. Registration runs in the static initializer, so the first use of the
 * class installs the appender into the running Log4j configuration, once per class loading.
 * showIdeaLogView and hideIdeaLogView flip that window's availability for a project.
 */
package com.tordenix.intellij.util;

import com.tordenix.intellij.util.logging.IdeaLog4jAppender;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowManager;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;

public class LogUtils {

    private static final String LOG_VIEW_ID = "Alibaba Log Console";

    private static final String ROOT_LOGGER_NAME = "com.tordenix";

    static {
        registerIdeaLogger();
    }

    private static void registerIdeaLogger() {
        Appender appender = new IdeaLog4jAppender();
        appender.start();

        // The context is taken for the class loader that loaded LogManager, with currentContext
        // false, so the change applies to that loader's configuration.
        LoggerContext ctx = (LoggerContext) LogManager.getContext(LogManager.class.getClassLoader(), false);
        Configuration configuration = ctx.getConfiguration();

        configuration.addAppender(appender);
        AppenderRef ref = AppenderRef.createAppenderRef(appender.getName(), null, null);
        AppenderRef[] refs = new AppenderRef[]{ref};

        // Level.ALL with additivity true: every event under the package name reaches the appender
        // and still propagates to the parent loggers' appenders.
        LoggerConfig loggerConfig = LoggerConfig.createLogger(true, Level.ALL, ROOT_LOGGER_NAME,
                null, refs, new Property[]{}, configuration, null);
        loggerConfig.addAppender(appender, null, null);

        configuration.addLogger(ROOT_LOGGER_NAME, loggerConfig);
        // updateLoggers makes Logger instances created before this point pick up the new logger
        // config.
        ctx.updateLoggers();
    }

    public static void showIdeaLogView(Project project) {
        ToolWindowManager manager = ToolWindowManager.getInstance(project);
        // Making the window available shows its button; hideIdeaLogView reverses this without
        // unregistering the window.
        manager.getToolWindow(LOG_VIEW_ID).setAvailable(true, null);
    }

    public static void hideIdeaLogView(Project project) {
        ToolWindowManager manager = ToolWindowManager.getInstance(project);
        manager.getToolWindow(LOG_VIEW_ID).setAvailable(false, null);
    }
}
