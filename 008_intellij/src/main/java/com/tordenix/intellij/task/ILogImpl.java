/*
 * Sends plugin log messages to a console tab in the IDE's Messages tool window and filters them by
 * a threshold. The constructor sets the process-wide Priority on first use from the RegionStore
 * debug flag, keeps it as a Level, creates the console and schedules the tab setup. Each logging
 * method compares its own level with that threshold through Level. It then queues the print with
 * ExecutionUtils.invokeLater, adding a prefix from ILogLevelEnum and a content type that picks the
 * console styling. EMPTY_ILOG offers the same interface with no output.
 */
package com.tordenix.intellij.task;

import com.tordenix.commons.log.ILog;
import com.tordenix.commons.log.ILogLevelEnum;
import com.tordenix.commons.log.Level;
import com.tordenix.commons.log.Priority;
import com.tordenix.intellij.config.RegionStore;
import com.tordenix.intellij.util.ExecutionUtils;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.MessageView;

import java.util.Arrays;

public class ILogImpl implements ILog {
    /**
     * Threshold built once in the constructor from the shared priority; a later change to Priority
     * does not affect a logger that already exists.
     */
    private Level level;
    /**
     * No-op logger for callers that need an ILog but should produce no console output.
     */
    public static final ILog EMPTY_ILOG = new ILog() {
        @Override
        public void info(String msg) {

        }

        @Override
        public void debug(String msg) {

        }

        @Override
        public void warn(String msg) {

        }

        @Override
        public void error(String msg) {

        }

        @Override
        public void error(Exception e) {

        }

        @Override
        public void print(String log) {

        }
    };

    private final ConsoleViewImpl consoleView;

    public ILogImpl(final Project project, final String title) {
        // Priority is shared state where -1 means unset, so only a logger created while it is
        // unset reads the debug flag: debug gives 1, otherwise 2, and later loggers reuse whatever
        // is already set.
        if (Priority.getPriotity() == -1) {
            boolean debugMode = ServiceManager.getService(RegionStore.class).getModel().isDebug();
            if (debugMode) {
                Priority.setPriotity(1);
            } else {
                Priority.setPriotity(2);
            }
        }

        level = new Level(Priority.getPriotity());
        consoleView = new ConsoleViewImpl(project, true);

        // The tab is added in a deferred task, so the constructor can return before the tab
        // exists; messages logged meanwhile still reach the console object created above.
        ExecutionUtils.invokeLaterIfNeeded(() -> {
            MessageView messageView = MessageView.SERVICE.getInstance(project);

            Content content = ContentFactory.SERVICE.getInstance().createContent(consoleView.getComponent(),
                    title, true);
            content.putUserData(Key.create("console_key"), this);
            messageView.getContentManager().addContent(content);
            messageView.getContentManager().setSelectedContent(content);

            ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(ToolWindowId.MESSAGES_WINDOW);
            // The window lookup may return null; activation is skipped then, and also when the
            // window is already active.
            if (toolWindow != null && !toolWindow.isActive()) {
                toolWindow.activate(null, false);
            }
        });
    }

    public ConsoleViewImpl getConsoleView() {
        return consoleView;
    }

    @Override
    public void info(String s) {
        if (Level.INFO.isGreaterOrEqual(level)) {
            ExecutionUtils.invokeLater(() ->
                    consoleView.print(ILogLevelEnum.INFO.getShow() + s + System.lineSeparator(),
                            ConsoleViewContentType.NORMAL_OUTPUT));
        }
    }

    @Override
    public void debug(String s) {
        if (Level.DEBUG.isGreaterOrEqual(level)) {
            ExecutionUtils.invokeLater(() ->
                    consoleView.print(ILogLevelEnum.DEBUG.getShow() + s + System.lineSeparator(),
                            ConsoleViewContentType.SYSTEM_OUTPUT));
        }
    }

    @Override
    public void warn(String s) {
        if (Level.WARN.isGreaterOrEqual(level)) {
            ExecutionUtils.invokeLater(() ->
                    consoleView.print(ILogLevelEnum.WARN.getShow() + s + System.lineSeparator(),
                            ConsoleViewContentType.LOG_WARNING_OUTPUT));
        }
    }

    @Override
    public void error(String s) {
        if (Level.ERROR.isGreaterOrEqual(level)) {
            ExecutionUtils.invokeLater(() ->
                    consoleView.print(ILogLevelEnum.ERROR.getShow() + s + System.lineSeparator(),
                            ConsoleViewContentType.ERROR_OUTPUT));
        }
    }

    @Override
    public void error(Exception e) {
        if (Level.ERROR.isGreaterOrEqual(level)) {
            // The exception text and each stack frame, indented six spaces, are printed in one
            // queued task so they appear together; causes are not printed.
            ExecutionUtils.invokeLater(() -> {
                consoleView.print(e.toString() + System.lineSeparator(), ConsoleViewContentType.ERROR_OUTPUT);
                Arrays.stream(e.getStackTrace())
                        .forEach(s -> consoleView.print("      " + s.toString() + System.lineSeparator(),
                                ConsoleViewContentType.ERROR_OUTPUT));
            });
        }
    }

    @Override
    public void print(String s) {
        // Raw output gated at the INFO threshold, with no prefix and no line separator added, so
        // callers control line breaks.
        if (Level.INFO.isGreaterOrEqual(level)) {
            ExecutionUtils.invokeLater(() ->
                    consoleView.print(s, ConsoleViewContentType.NORMAL_OUTPUT));
        }
    }
}
