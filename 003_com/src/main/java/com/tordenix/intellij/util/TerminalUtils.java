/*
 * Opens SSH and WebSocket terminal sessions in the IDE's terminal tool window, working inside
 * background tasks. openTerminal uses the built-in remote terminal when the plugin with id
 * org.jetbrains.plugins.remoteRun is installed and enabled and no proxy is set; otherwise it
 * builds a custom SshTerminalRunner. openWebSocketTerminal always builds its runner from WebSocket
 * settings. Both custom paths end in createNewSession, which finds by reflection whichever
 * createNewSession overload TerminalView offers and calls it on the UI thread. Start and end
 * events are reported through PluginUtils under one trace id per attempt.
 */
package com.tordenix.intellij.util;

import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.ssh.WebSocketSettings;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.terminal.SshTerminalRunner;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.util.ui.UIUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.plugins.terminal.AbstractTerminalRunner;
import org.jetbrains.plugins.terminal.TerminalView;

public class TerminalUtils {
    private static Logger logger = LogManager.getLogger(TerminalUtils.class);


    public static void openTerminal(Project project, HostSettings hostSettings) {
        openTerminal(project, hostSettings, null);
    }

    public static void openTerminal(Project project, HostSettings hostSettings, String initCommand) {
        openTerminal(project, hostSettings, initCommand, null);
    }

    /**
     * open terminal
     *
     * @param project     current project
     * @param hostSettings host settings
     * @param callback    callback
     */
    public static void openTerminal(Project project, HostSettings hostSettings, String initCommand, Runnable callback) {
        // These branches only choose a debug message, based on whether the private key and the
        // keyphrase are blank.
        if (StringUtils.isBlank(hostSettings.getPrivateKey())) {
            logger.debug("using password opening terminal");
        } else if (StringUtils.isBlank(hostSettings.getKeyphrase())) {
            logger.debug("using private key opening terminal");
        } else {
            logger.debug("using private key and keyphrase opening terminal");
        }

        // The callback runs in the same background task after the terminal request. This also
        // happens after a failure caught in openCustomTerminal. For the custom path the session is
        // opened later on the UI thread, so the callback can run before the tab appears.
        ExecutionUtils.runInBackground(project, "Opening Terminal", false, true, "", () -> {
            if (PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.plugins.remoteRun") && hostSettings.getProxy() == null) {
                logger.debug("opening built-in terminal");
                UltimateUtils.openBuiltInTerminal(project, hostSettings, initCommand);
            } else {
                logger.debug("opening custom terminal");
                PluginUtils.stat(EventTypeEnum.Fortress_Machine);
                openCustomTerminal(project, hostSettings, initCommand);
            }
            if (callback != null) {
                callback.run();
            }
        });

    }

    private static void openCustomTerminal(Project project, HostSettings hostSettings, String initCommand) {
        String traceId = PluginUtils.generateTraceId(EventTypeEnum.TERMINAL);
        try {
            // The start event is labelled only by whether a password is non-null.
            PluginUtils.statDeployStart(hostSettings.getPassword() != null ? "using password" : "using private key", new REvent(EventTypeEnum.TERMINAL, traceId));

            SshTerminalRunner runner = new SshTerminalRunner(hostSettings, project);
            if(!StringUtils.isBlank(initCommand)) {
                // The init command is written from a separate thread after a fixed one-second
                // pause, while createNewSession below starts the session. A newline is appended so
                // the shell runs the command, and write errors are only logged.
                new Thread(() -> {
                    try {
                        Thread.sleep(1000);
                        runner.getConnector().write(initCommand + "\n");
                    } catch (InterruptedException | IOException e) {
                        logger.debug("error write command to custom terminal", e);
                    }
                }).start();
            }
            createNewSession(project, runner, traceId);
        } catch (Exception e) {
            logger.debug("open simple terminal failed", e);
            ExceptionUtils.showErrorMessage(ExceptionUtils.getExceptionStack(e));
            PluginUtils.statDeployEnd(false, e.getMessage(), new REvent(EventTypeEnum.TERMINAL, traceId));
        }
    }

    public static void openWebSocketTerminal(Project project, String title, WebSocketSettings settings, String initCmd, String preCmd, Pattern pattern) {
        String traceId = PluginUtils.generateTraceId(EventTypeEnum.TERMINAL);
        // Failures here are only shown as a message. The success end event is sent by
        // createNewSession.
        ExecutionUtils.runInBackground(project, "Opening Terminal", false, true, "", () -> {
            try {
                SshTerminalRunner runner = new SshTerminalRunner(title, settings, project, initCmd, preCmd,pattern);
                createNewSession(project, runner, traceId);
            } catch (Exception e) {
                logger.debug("open simple terminal failed", e);
                ExceptionUtils.showErrorMessage(e.getMessage());
            }
        });
    }

    /**
     * 适配不同版本的下的打开terminal
     */
    public static void createNewSession(Project project, AbstractTerminalRunner runner, String traceId) {
        Method openTerminalMethod;
        Class<TerminalView> terminalViewClass = TerminalView.class;
        try {
            // The overload taking a Project and the runner is tried first, then the one taking
            // only the runner. If TerminalView has neither, a RuntimeException is thrown before
            // anything is scheduled.
            openTerminalMethod = terminalViewClass.getMethod("createNewSession", Project.class, AbstractTerminalRunner.class);
        } catch (NoSuchMethodException e) {
            try {
                openTerminalMethod = terminalViewClass.getMethod("createNewSession", AbstractTerminalRunner.class);
            } catch (NoSuchMethodException e1) {
                throw new RuntimeException("couldn't find method to open terminal view");
            }
        }
        TerminalView terminalView = TerminalView.getInstance(project);
        // Copied into an effectively final local so the lambda can capture it, since
        // openTerminalMethod is assigned in more than one branch.
        Method method = openTerminalMethod;
        UIUtil.invokeLaterIfNeeded(() -> {
            try {
                // The parameter count shows which overload was found, so the arguments match its
                // signature.
                if (method.getParameterCount() == 1) {
                    method.invoke(terminalView, runner);
                } else {
                    method.invoke(terminalView, project, runner);
                }
                PluginUtils.statDeployEnd(true, "remote terminal is running", new REvent(EventTypeEnum.TERMINAL, traceId));
            } catch (IllegalAccessException | InvocationTargetException e) {
                Messages.showErrorDialog(e.getMessage(), "Error");
            }
        });
    }
}
