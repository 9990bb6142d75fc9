/*
 * Sends plugin log messages to a console view shown as a tab in the IDE's Messages tool window.
 * The constructor fixes the shared priority if it is still unset, builds this logger's level from
 * it, creates the console, then attaches the console to a tab once the message view is
 * initialized. Each logging method compares its own level with that threshold and queues a colored
 * print on the console through ExecutionUtils.invokeLater.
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
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.MessageView;

import java.util.Arrays;

public class ILogImpl implements ILog {
    /**
     * Built once in the constructor from the shared priority and compared by every logging method
     * before it prints.
     */
    private Level level;

    /**
     * Logger whose methods all do nothing, for callers that need an ILog but want no output.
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
        public void print(String msg) {
        }
    };

    private final ConsoleViewImpl consoleView;

    public ILogImpl(Project project, String title) {
        // A priority of -1 means none has been set yet, so it is decided here from the stored
        // debug setting: 1 when debug is on, otherwise 2. Once set, later loggers reuse that value
        // even if the setting changes.
        if (Priority.getPriotity() == -1) {
            boolean debugMode = ServiceManager.getService(RegionStore.class).getModel().isDebug();
            if (debugMode) {
                Priority.setPriotity(1);
            } else {
                Priority.setPriotity(2);
            }
        }

        this.level = new Level(Priority.getPriotity());
        // The console exists right away, so prints issued before the tab is attached still have a
        // target; only the UI wiring is deferred.
        this.consoleView = new ConsoleViewImpl(project, true);
        ExecutionUtils.invokeLaterIfNeeded(() -> {
            MessageView messageView = MessageView.SERVICE.getInstance(project);
            // Tab handling waits until the message view's content manager is ready.
            messageView.runWhenInitialized(() -> {
                boolean creationIfNeed = true;
                Content[] contents = messageView.getContentManager().getContents();
                for (Content c : contents) {
                    // A tab whose display name equals the title is reused: its component becomes
                    // this console and it is selected. A null title never matches, so it always
                    // gets a new tab.
                    if (title != null) {
                        if (title.equals(c.getDisplayName())) {
                            c.setComponent(consoleView.getComponent());
                            messageView.getContentManager().setSelectedContent(c);
                            creationIfNeed = false;
                            break;
                        }
                    }
                }

                if (creationIfNeed) {
                    Content content = ContentFactory.SERVICE.getInstance().createContent(consoleView.getComponent(), title, true);
                    // Stores this logger on the new tab under a user-data key named console_key.
                    content.putUserData(Key.create("console_key"), this);
                    messageView.getContentManager().addContent(content);
                    messageView.getContentManager().setSelectedContent(content);
                }

                // Brings the Messages tool window forward only if it is not already active,
                // without moving focus into it.
                ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Messages");
                if (toolWindow != null) {
                    if (!toolWindow.isActive()) {
                        toolWindow.activate(null, false);
                    }
                }
            });
        });
    }

    public ConsoleViewImpl getConsoleView() {
        return consoleView;
    }

    @Override
    public void info(String s) {
        // Output starts with the level's display text and ends with the platform line separator;
        // the content type chooses the console color.
        if (Level.INFO.isGreaterOrEqual(level)) {
            ExecutionUtils.invokeLater(
                    () -> consoleView
                            .print(ILogLevelEnum.INFO.getShow() + s + System.lineSeparator(),
                                    ConsoleViewContentType.NORMAL_OUTPUT));
        }
    }

    @Override
    public void debug(String s) {
        if (Level.DEBUG.isGreaterOrEqual(level)) {
            ExecutionUtils.invokeLater(
                    () -> consoleView
                            .print(ILogLevelEnum.DEBUG.getShow() + s + System.lineSeparator(),
                                    ConsoleViewContentType.SYSTEM_OUTPUT));
        }
    }

    @Override
    public void warn(String s) {
        if (Level.WARN.isGreaterOrEqual(level)) {
            ExecutionUtils.invokeLater(
                    () -> consoleView
                            .print(ILogLevelEnum.WARN.getShow() + s + System.lineSeparator(),
                                    ConsoleViewContentType.LOG_WARNING_OUTPUT));
        }
    }

    @Override
    public void error(String s) {
        if (Level.ERROR.isGreaterOrEqual(level)) {
            ExecutionUtils.invokeLater(
                    () -> consoleView
                            .print(ILogLevelEnum.ERROR.getShow() + s + System.lineSeparator(),
                                    ConsoleViewContentType.ERROR_OUTPUT));
        }
    }

    @Override
    public void error(Exception e) {
        if (Level.ERROR.isGreaterOrEqual(level)) {
            ExecutionUtils.invokeLater(
                    () -> {
                        // Prints the exception's toString, then each of its own stack frames on a
                        // separate line indented six spaces; causes and suppressed exceptions are
                        // not printed.
                        consoleView.print(e.toString() + System.lineSeparator(), ConsoleViewContentType.ERROR_OUTPUT);
                        Arrays.stream(e.getStackTrace()).forEach(
                                s -> consoleView.print(
                                        "      " + s.toString() + System.lineSeparator(),
                                        ConsoleViewContentType.ERROR_OUTPUT));
                    });
        }
    }

    @Override
    public void print(String s) {
        // Uses the INFO check but adds no prefix and no line separator, so callers must supply
        // their own line breaks.
        if (Level.INFO.isGreaterOrEqual(level)) {
            ExecutionUtils.invokeLater(
                    () -> consoleView.print(s, ConsoleViewContentType.NORMAL_OUTPUT));
        }
    }
}
