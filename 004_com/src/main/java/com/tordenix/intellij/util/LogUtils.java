/*
 * Sends the plugin's log output into the IDE and shows or hides the log tool window. The static
 * block runs registerIdeaLogger once, when the class is first loaded, so the first call to
 * showIdeaLogView or hideIdeaLogView also installs the appender. After that, every logger under
 * com.tordenix also writes to IdeaLog4jAppender.
 */
package com.tordenix.intellij.util;

import com.tordenix.intellij.util.logging.IdeaLog4jAppender;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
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
    static{
        registerIdeaLogger();
    }

    private static void registerIdeaLogger() {
        Appender appender = new IdeaLog4jAppender();
        // The appender is started before it is registered, because Log4j2 does not deliver events
        // to an appender that has not been started.
        appender.start();

        // 添加 Appender 到配置对象中
        LoggerContext ctx = (LoggerContext) LogManager.getContext(LogManager.class.getClassLoader(), false);
        Configuration configuration = ctx.getConfiguration();
        configuration.addAppender(appender);

        AppenderRef ref = AppenderRef.createAppenderRef(appender.getName(), null, null);
        AppenderRef[] refs = new AppenderRef[]{ref};

        // Additive logger at ALL level, so every com.tordenix message also reaches parent
        // appenders besides the IDE appender.
        LoggerConfig loggerConfig = LoggerConfig.createLogger(true, Level.ALL, ROOT_LOGGER_NAME,
                null, refs, new Property[]{}, configuration, null);
        // The AppenderRef only names the appender; addAppender attaches the appender instance
        // itself to this logger config.
        loggerConfig.addAppender(appender, null, null);
        configuration.addLogger(ROOT_LOGGER_NAME, loggerConfig);

        // 通知 Log4j2 配置已更改
        ctx.updateLoggers();
    }

    public static void showIdeaLogView(Project project){
        ToolWindowManager manager = ToolWindowManager.getInstance(project);
        // Makes the window available in this project's tool window bar; hideIdeaLogView does the
        // reverse and does nothing when the window is not registered.
        manager.getToolWindow(LOG_VIEW_ID).setAvailable(true, null);
    }

    public static void hideIdeaLogView(Project project){
        ToolWindowManager manager = ToolWindowManager.getInstance(project);
        ToolWindow window = manager.getToolWindow(LOG_VIEW_ID);
        if(window!=null){
            window.setAvailable(false, null);
        }
    }
}
