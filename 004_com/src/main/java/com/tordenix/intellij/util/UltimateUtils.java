/*
 * Opens an SSH shell for the host described by a HostSettings in a new tab of the IDE's Terminal
 * tool window, optionally typing an initial command into it, and reads or sets the project's SSH
 * console charset. openBuiltInTerminal builds credentials with getCredFromHostSettings, connects a
 * runner, activates the Terminal window, waits briefly, then creates the session through a
 * createNewSession method found by reflection. Start and end of the attempt are reported through
 * PluginUtils.statDeployStart and statDeployEnd, and a failed connect ends the method early.
 */
package com.tordenix.intellij.util;

import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.intellij.core.RDataModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.remote.AuthType;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.RemoteSdkException;
import com.intellij.ssh.process.SshShellProcess;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.remotesdk.console.SshConsoleOptionsProvider;
import com.jetbrains.plugins.remotesdk.console.SshTerminalCachingRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.terminal.AbstractTerminalRunner;
import org.jetbrains.plugins.terminal.TerminalView;

public class UltimateUtils {

    private static Logger logger = LogManager.getLogger(UltimateUtils.class);

    /**
     * open terminal with ultimate edition api
     */
    public static void openBuiltInTerminal(final Project project, final HostSettings hostSettings,
                                           final String initCommand) {
        // The label depends only on whether the password is non-null, not on which auth type
        // getCredFromHostSettings ends up choosing.
        PluginUtils.statDeployStart("start", hostSettings.getPassword() != null ? "using password"
                : "using private key", RDataModel.RecordPoint.TERMINAL);
        RemoteCredentialsHolder credentialsHolder = getCredFromHostSettings(hostSettings);
        SshConsoleOptionsProvider optionsProvider = SshConsoleOptionsProvider.getInstance(project);

        // The anonymous subclass hooks createProcess so the init command is fed into the shell
        // process the runner creates.
        SshTerminalCachingRunner runner = new SshTerminalCachingRunner(project,
                credentialsHolder, optionsProvider.getCharset()) {
            @Override
            protected SshShellProcess createProcess(@Nullable String directory) throws ExecutionException {
                SshShellProcess process = super.createProcess(directory);
                try {
                    // A null or blank init command means nothing is written and the process is
                    // returned as is.
                    if (!StringUtils.isBlank(initCommand)) {
                        OutputStream outputStream = process.getOutputStream();
                        // The write runs as a background task so createProcess returns at once;
                        // the command is sent about 500 ms after the process is created.
                        ExecutionUtils.runInBackground(null, "", false, true, "",
                                () -> {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {

                                    }
                                    try {
                                        // The trailing newline submits the line to the shell;
                                        // getBytes uses the platform default charset, not the
                                        // charset passed to the runner.
                                        outputStream.write((initCommand + "\n").getBytes());
                                        outputStream.flush();
                                    } catch (IOException e) {
                                        logger.error("failed to write command to remote terminal", e);
                                    }
                                });
                    }
                } catch (Exception e) {
                    // Failures here are only logged and the process is still returned, so the
                    // terminal opens without the command.
                    logger.error("error exec command in process", e);
                }
                return process;
            }
        };

        try {
            // On a failed connect, a failed end is recorded, an error dialog is shown on the UI
            // thread, and the method returns before touching the Terminal window.
            runner.connect();
        } catch (RemoteSdkException e) {
            logger.debug("error connect remote host", e);
            PluginUtils.statDeployEnd(false, e.getMessage(), RDataModel.RecordPoint.TERMINAL);
            UIUtil.invokeLaterIfNeeded(() -> {
                Messages.showErrorDialog(project, e.getMessage(), "Error");
            });
            return;
        }
        UIUtil.invokeLaterIfNeeded(() -> {
            final ToolWindow window = ToolWindowManager
                    .getInstance(project)
                    .getToolWindow("Terminal");
            window.activate(null);
        });

        // make terminal view activated. wait.
        try {
            Thread.sleep(450);
        } catch (InterruptedException e) {
            logger.debug("", e);
        }

        // the signature of createNewSession() differs between IDE versions, so look it up by reflection
        Method m;
        // The two-argument form taking a Project is tried first, then the runner-only form; if
        // neither exists a RuntimeException is thrown, after the connection has already been made.
        try {
            m = TerminalView.class.getMethod("createNewSession",
                    Project.class, AbstractTerminalRunner.class);
        } catch (NoSuchMethodException e) {
            try {
                m = TerminalView.class.getMethod("createNewSession",
                        AbstractTerminalRunner.class);
            } catch (NoSuchMethodException e1) {
                logger.error("couldn't find method to open terminal view", e1);
                throw new RuntimeException("couldn't find method to open terminal view");
            }
        }

        final TerminalView terminalView = TerminalView.getInstance(project);
        final Method finalM = m;
        UIUtil.invokeLaterIfNeeded(() -> {
            try {
                // The parameter count tells which lookup succeeded: one parameter means runner
                // only, otherwise project then runner.
                if (finalM.getParameterCount() == 1) {
                    finalM.invoke(terminalView, runner);
                } else {
                    finalM.invoke(terminalView, project, runner);
                }
                // Success is recorded only after the reflective call returns normally; the error
                // branch below records no end event.
                PluginUtils.statDeployEnd(true, "remote terminal is running",
                        RDataModel.RecordPoint.TERMINAL);
            } catch (IllegalAccessException | InvocationTargetException e1) {
                logger.error("reflection error when open terminal", e1);
                Messages.showErrorDialog(e1.getMessage(), "Error");
            }
        });

    }

    /**
     * The runner in openBuiltInTerminal reads this charset when it is built, so the change only
     * affects terminals opened after this call.
     */
    public static void setCharsetToUTF8(final Project project) {
        SshConsoleOptionsProvider optionsProvider = SshConsoleOptionsProvider.getInstance(project);
        optionsProvider.setCharset(Charset.forName("UTF-8"));
    }

    public static Charset getCharset(final Project project) {
        SshConsoleOptionsProvider optionsProvider = SshConsoleOptionsProvider.getInstance(project);
        return optionsProvider.getCharset();
    }

    /**
     * A non-blank private key selects key-pair auth and the password is ignored; the passphrase is
     * set only when non-blank. Example: key "/k", password "p" gives KEY_PAIR with key file "/k".
     * Without a key, password auth is used with the stored password, which may be null.
     */
    private static RemoteCredentialsHolder getCredFromHostSettings(final HostSettings hostSettings) {
        RemoteCredentialsHolder credentialsHolder = new RemoteCredentialsHolder();
        credentialsHolder.setHost(hostSettings.getHost());
        credentialsHolder.setPort(hostSettings.getPort());
        credentialsHolder.setUserName(hostSettings.getUser());
        if (!StringUtils.isBlank(hostSettings.getPrivateKey())) {
            credentialsHolder.setAuthType(AuthType.KEY_PAIR);
            credentialsHolder.setPrivateKeyFile(hostSettings.getPrivateKey());
            if (!StringUtils.isBlank(hostSettings.getKeyphrase())) {
                credentialsHolder.setPassphrase(hostSettings.getKeyphrase());
            }
        } else {
            credentialsHolder.setAuthType(AuthType.PASSWORD);
            credentialsHolder.setPassword(hostSettings.getPassword());
        }
        return credentialsHolder;
    }

}
