/*
 * Opens an SSH terminal tab inside the IDE for a given host. openTerminal works in a background
 * task and uses the IDE's built-in remote terminal when the remote-run plugin is enabled and no
 * proxy is set. Otherwise it builds an SshTerminalRunner, and that path records a START event and
 * later a success or failure event under one trace id. createNewSession finds
 * TerminalView.createNewSession by reflection, so either of two signatures works, and invokes it
 * on the UI thread.
 */
package com.tordenix.intellij.util;

import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.terminal.SshTerminalRunner;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.util.ui.UIUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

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

    public static void openTerminal(Project project, HostSettings hostSettings, String initCommand, Runnable callback) {
        // This branch only picks the debug message. No private key means password login; a key
        // without a keyphrase means key-only login.
        if (StringUtils.isBlank(hostSettings.getPrivateKey())) {
            logger.debug("using password opening terminal");
        } else if (StringUtils.isBlank(hostSettings.getKeyphrase())) {
            logger.debug("using private key opening terminal");
        } else {
            logger.debug("using private key and keyphrase opening terminal");
        }

        ExecutionUtils.runInBackground(project, "Opening Terminal", false, true, "", () -> {
            // built-in terminal; with a proxy the ssh package is used instead of the built-in one
            if (PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.plugins.remote-run")
                    && hostSettings.getProxy() == null) {
                logger.debug("opening built-in terminal");
                UltimateUtils.openBuiltInTerminal(project, hostSettings, initCommand);
            } else {
                logger.debug("opening custom terminal");
                // fortress Machine
                PluginUtils.stat(EventTypeEnum.Fortress_Machine);
                openCustomTerminal(project, hostSettings, initCommand);
            }
            // Runs in the background task, possibly before the terminal tab exists, because
            // createNewSession defers its work to the UI thread.
            if (callback != null) {
                callback.run();
            }
        });
    }

    private static void openCustomTerminal(Project project, HostSettings hostSettings, String initCommand) {
        // Created up front so the start, success and failure events all share it.
        String traceId = PluginUtils.generateTraceId(EventTypeEnum.TERMINAL);
        try {
            // The message says password whenever any non-null password is set, even an empty one;
            // otherwise it says private key.
            PluginUtils.statDeployStart(hostSettings.getPassword() != null ? "using password" : "using private key", new REvent(EventTypeEnum.TERMINAL, traceId));

            SshTerminalRunner runner = new SshTerminalRunner(hostSettings, project);
            if (!StringUtils.isBlank(initCommand)) {
                // The command is written from a separate thread after a fixed one-second wait,
                // giving the SSH connection time to come up. A newline is appended so the shell
                // runs it, and write failures are only logged.
                new Thread(() -> {
                    //sleep 1s for build ssh connection
                    try {
                        Thread.sleep(1000);
                        runner.getConnector().write(initCommand + "\n");
                    } catch (InterruptedException | IOException ex) {
                        logger.debug("error write command to custom terminal", ex);
                    }
                }).start();
            }
            // Success is recorded inside createNewSession. Any exception up to this point shows
            // the full stack in an error dialog and records a failure event.
            createNewSession(project, runner, traceId);
        } catch (Exception e) {
            logger.debug("open simple terminal failed", e);
            ExceptionUtils.showErrorMessage(ExceptionUtils.getExceptionStack(e));
            PluginUtils.statDeployEnd(false, e.getMessage(), new REvent(EventTypeEnum.TERMINAL, traceId));
        }
    }

    public static void createNewSession(Project project, AbstractTerminalRunner runner, String traceId) {
        Class terminalViewClass = TerminalView.class;
        Method openTerminalMethod;
        try {
            // variant that also takes the project
            openTerminalMethod = terminalViewClass.getMethod("createNewSession", Project.class, AbstractTerminalRunner.class);
        } catch (NoSuchMethodException e) {
            // fall back to the variant that only takes the runner
            try {
                openTerminalMethod = terminalViewClass.getMethod("createNewSession", AbstractTerminalRunner.class);
            } catch (NoSuchMethodException ex) {
                throw new RuntimeException("couldn't find method to open terminal view");
            }
        }
        TerminalView terminalView = TerminalView.getInstance(project);
        final Method method = openTerminalMethod;
        UIUtil.invokeLaterIfNeeded(() -> {
            try {
                // The parameter count shows which signature was found, so the arguments passed
                // match it.
                if (method.getParameterCount() == 1) {
                    method.invoke(terminalView, runner);
                } else {
                    method.invoke(terminalView, project, runner);
                }
                PluginUtils.statDeployEnd(true, "remote terminal is running", new REvent(EventTypeEnum.TERMINAL, traceId));
            } catch (IllegalAccessException | InvocationTargetException e) {
                // Reflection failures show an error dialog but record no end event, so the trace
                // keeps only its START.
                Messages.showErrorDialog(e.getMessage(), "Error");
            }
        });
    }
}
