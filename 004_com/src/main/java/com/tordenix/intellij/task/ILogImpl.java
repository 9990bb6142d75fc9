/*
 * Shows plugin log output in a console tab of the IDE's Messages tool window and filters it by
 * level. The constructor first fixes the shared Priority value if it is still unset, then builds a
 * Level from it and creates the console. It then reuses or adds a Messages tab for that console
 * and brings the tool window forward. Each log method compares its level with that threshold and
 * hands the console write to ExecutionUtils. EMPTY_ILOG stands in when no output is wanted.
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
     * Threshold built from the shared Priority when this logger is constructed; each log method
     * checks its own Level constant against it with isGreaterOrEqual and prints only when that
     * holds.
     */
    private Level level;
    /**
     * Logger whose every method is empty, for callers that need an ILog but should write nothing.
     */
    public static final ILog EMPTY_ILOG = new ILog() {
        @Override
        public void info(String s) {
        }

        @Override
        public void debug(String s) {

        }

        @Override
        public void warn(String s) {

        }

        @Override
        public void error(String s) {

        }

        @Override
        public void error(Exception e) {

        }

        @Override
        public void print(String s) {

        }
    };
    /**
     * Console created in the constructor and placed in a Messages tab; every message from this
     * logger is printed into it.
     */
    private final ConsoleViewImpl consoleView;

    public ILogImpl(Project project, String title) {
        // Priority is static and shared; -1 means no value has been chosen yet, so only the first
        // logger sets it from the RegionStore debug flag (1 in debug mode, 2 otherwise), and later
        // loggers keep that value even if the flag changes.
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
        // Tab setup goes through ExecutionUtils.invokeLaterIfNeeded; consoleView is already built
        // before this, so log calls made before the tab exists still print into it.
        ExecutionUtils.invokeLaterIfNeeded(() -> {
            boolean creationIfNeed = true;
            MessageView messageView = MessageView.SERVICE.getInstance(project);
            Content[] contents = messageView.getContentManager().getContents();
            // A tab whose display name equals title is reused by swapping its component for this
            // console and selecting it; a null title never matches, so that case always adds a new
            // tab.
            for (Content c : contents) {
                if (title != null && title.equals(c.getDisplayName())) {
                    c.setComponent(consoleView.getComponent());
                    messageView.getContentManager().setSelectedContent(c);
                    creationIfNeed = false;
                    break;
                }
            }
            if (creationIfNeed) {
                Content content = ContentFactory.SERVICE.getInstance()
                        .createContent(consoleView.getComponent(), title, true);
                // The new tab keeps this logger as user data under a key named console_key.
                content.putUserData(Key.create("console_key"), this);
                messageView.getContentManager().addContent(content);
                messageView.getContentManager().setSelectedContent(content);
            }

            ToolWindow toolWindow = ToolWindowManager.getInstance(project)
                    .getToolWindow("Messages");
            // Brings the Messages tool window forward only when it exists and is not already
            // active.
            if (toolWindow != null && !toolWindow.isActive()) {
                toolWindow.activate(null, false);
            }
        });
    }

    public ConsoleViewImpl getConsoleView() {
        return this.consoleView;
    }

    @Override
    public void info(String s) {
        // Each level method builds the same shape of line: the level's display prefix, the text,
        // then the platform line separator, with the console content type chosen for that level.
        if (Level.INFO.isGreaterOrEqual(this.level)) {
            ExecutionUtils.invokeLater(() ->
                    consoleView
                            .print(ILogLevelEnum.INFO.getShow() + s + System.lineSeparator(),
                                    ConsoleViewContentType.NORMAL_OUTPUT));
        }
    }

    @Override
    public void debug(String s) {
        if (Level.DEBUG.isGreaterOrEqual(this.level)) {
            ExecutionUtils.invokeLater(() ->
                    consoleView.print(ILogLevelEnum.DEBUG.getShow() +
                                    s + System.lineSeparator(),
                            ConsoleViewContentType.SYSTEM_OUTPUT));
        }
    }

    @Override
    public void warn(String s) {
        if (Level.WARN.isGreaterOrEqual(this.level)) {
            ExecutionUtils.invokeLater(() ->
                    consoleView.print(ILogLevelEnum.WARN.getShow() +
                                    s + System.lineSeparator(),
                            ConsoleViewContentType.LOG_WARNING_OUTPUT));
        }
    }

    @Override
    public void error(String s) {
        if (Level.ERROR.isGreaterOrEqual(this.level)) {
            ExecutionUtils.invokeLater(() ->
                    consoleView.print(ILogLevelEnum.ERROR.getShow() +
                                    s + System.lineSeparator(),
                            ConsoleViewContentType.ERROR_OUTPUT));
        }
    }

    @Override
    public void error(Exception e) {
        if (Level.ERROR.isGreaterOrEqual(this.level)) {
            // Prints the exception's toString line, then every stack frame on its own line
            // indented by six spaces, all as error output inside one queued task.
            ExecutionUtils.invokeLater(() -> {
                consoleView.print(e.toString() + System.lineSeparator(),
                        ConsoleViewContentType.ERROR_OUTPUT);
                Arrays.stream(e.getStackTrace())
                        .forEach(s -> consoleView
                                .print("      " + s.toString() + System.lineSeparator(),
                                        ConsoleViewContentType.ERROR_OUTPUT));
            });
        }
    }

    @Override
    public void print(String s) {
        // Unlike info, the text goes out exactly as given, with no level prefix and no line
        // separator, though it is still gated by the INFO level.
        if (Level.INFO.isGreaterOrEqual(this.level)) {
            ExecutionUtils.invokeLater(() ->
                    consoleView.print(s,
                            ConsoleViewContentType.NORMAL_OUTPUT));
        }
    }
}
