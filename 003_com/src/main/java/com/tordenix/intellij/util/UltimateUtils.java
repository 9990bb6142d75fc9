/*
 * Opens an SSH shell in the IDE's built-in Terminal tool window from a HostSettings, optionally
 * typing an initial command once the shell starts. openBuiltInTerminal logs a start event, turns
 * the settings into platform credentials with getCredFromHostSettings, and builds an SSH runner
 * whose process factories queue the command. It then connects, shows the Terminal window and opens
 * a session through whichever createNewSession signature TerminalView has, logging the outcome
 * under the same trace id. The two charset helpers read and write the per-project SSH console
 * charset that the runner is built with.
 */
package com.tordenix.intellij.util;

import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.REvent;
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
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.terminal.AbstractTerminalRunner;
import org.jetbrains.plugins.terminal.ShellStartupOptions;
import org.jetbrains.plugins.terminal.TerminalView;

public class UltimateUtils
{
    private static Logger logger = LogManager.getLogger(UltimateUtils.class);

    /**
     * Connecting and the pause before opening the session run on the calling thread, so a caller
     * on the UI thread waits for them; dialogs and tool-window work are posted through
     * invokeLaterIfNeeded.
     */
    public static void openBuiltInTerminal(final Project project, HostSettings hostSettings, final String initCommand)
    {
        // One trace id is shared by the start event and every end event, so the start of an
        // attempt can be matched with its result.
        String traceId = PluginUtils.generateTraceId(EventTypeEnum.TERMINAL);
        // try connect
        PluginUtils.statDeployStart(hostSettings.getPassword() != null ? "using password" : "using private key", new REvent(EventTypeEnum.TERMINAL, traceId));

        final RemoteCredentialsHolder credentialsHolder = getCredFromHostSettings(hostSettings);

        // The charset is read once, here, so setCharsetToUTF8 affects only runners created after
        // it is called.
        SshConsoleOptionsProvider optionsProvider = SshConsoleOptionsProvider.getInstance(project);

        // Both createProcess overloads are overridden with the same logic, so the init command is
        // sent whichever one the terminal plugin calls.
        final SshTerminalCachingRunner runner = new SshTerminalCachingRunner(project, credentialsHolder,
                optionsProvider.getCharset())
        {
            @Override
            public SshShellProcess createProcess(@Nullable String directory) throws ExecutionException
            {
                SshShellProcess process = (SshShellProcess)super.createProcess(directory);

                try
                {
                    // A null or blank init command skips the whole step, and the shell opens with
                    // no input.
                    if (!StringUtils.isBlank(initCommand))
                    {
                        OutputStream outputStream = process.getOutputStream();
                        // The write runs as a background task so createProcess returns the process
                        // at once; the 500 ms sleep gives the remote shell time to start before
                        // the command arrives.
                        ExecutionUtils.runInBackground(null, "", false, true, "", () -> {
                            // delay sending command
                            try
                            {
                                // An interrupt only cuts the wait short, and the command is still
                                // written.
                                Thread.sleep(500);
                            }
                            catch (InterruptedException e)
                            {

                            }
                            try
                            {
                                // The trailing newline acts as Enter; getBytes() with no argument
                                // uses the JVM default charset, not the console charset.
                                outputStream.write((initCommand + "\n").getBytes());
                                outputStream.flush();
                            }
                            catch (IOException e)
                            {
                                logger.error("failed to write command to remote terminal", e);
                            }
                        });
                    }
                }
                catch (Exception e)
                {
                    // If scheduling the command fails, the error is logged and the process is
                    // still returned, so the terminal opens without the command.
                    logger.error("error exec command in process", e);
                }

                return process;
            }

            @NotNull
            @Override
            public SshShellProcess createProcess(@Nullable ShellStartupOptions startupOptions)
                    throws ExecutionException
            {
                // This is the overload that takes ShellStartupOptions; it behaves the same as the
                // directory-based one above.
                SshShellProcess process = super.createProcess(startupOptions);

                try
                {
                    if (!StringUtils.isBlank(initCommand))
                    {

                        OutputStream outputStream = process.getOutputStream();
                        ExecutionUtils.runInBackground(null, "", false, true, "", () -> {
                            // delay sending command
                            try
                            {
                                Thread.sleep(500);
                            }
                            catch (InterruptedException e)
                            {

                            }
                            try
                            {
                                outputStream.write((initCommand + "\n").getBytes());
                                outputStream.flush();
                            }
                            catch (IOException e)
                            {
                                logger.error("failed to write command to remote terminal", e);
                            }
                        });
                    }
                }
                catch (Exception e)
                {
                    logger.error("error exec command in process", e);
                }

                return process;
            }
        };

        try
        {
            // On a RemoteSdkException the failure is logged with the same trace id, an error
            // dialog is posted to the UI thread, and nothing else is opened.
            runner.connect();
        }
        catch (RemoteSdkException e)
        {
            logger.debug("error connect remote host", e);
            PluginUtils.statDeployEnd(false, e.getMessage(), new REvent(EventTypeEnum.TERMINAL, traceId));
            UIUtil.invokeLaterIfNeeded(() -> Messages.showErrorDialog(project, e.getMessage(), "Error"));
            return;
        }

        // This brings the Terminal tool window to the front before the session tab is added to it.
        UIUtil.invokeLaterIfNeeded(() -> {
            ToolWindow window = ToolWindowManager.getInstance(project).getToolWindow("Terminal");
            window.activate(null);
        });

        try
        {
            // This short pause comes after posting the activation and before the session is
            // opened; if interrupted, the interrupt is only logged.
            Thread.sleep(450);
        }
        catch (InterruptedException e)
        {
            logger.debug("", e);
        }

        // get method
        Class tvcls = TerminalView.class;
        Method openTerminalMethod;

        // createNewSession takes either (Project, runner) or just (runner), depending on the platform version
        try
        {
            // The two-argument form is tried first and the runner-only form second; if neither
            // exists, the method throws and no end event is logged.
            openTerminalMethod = tvcls.getMethod("createNewSession", Project.class, AbstractTerminalRunner.class);
        }
        catch (NoSuchMethodException e)
        {
            try
            {
                openTerminalMethod = tvcls.getMethod("createNewSession", AbstractTerminalRunner.class);
            }
            catch (NoSuchMethodException e1)
            {
                logger.error("couldn't find method to open terminal view", e1);
                throw new RuntimeException("couldn't find method to open terminal view");
            }
        }
        final TerminalView terminalView = TerminalView.getInstance(project);
        final Method method = openTerminalMethod;
        UIUtil.invokeLaterIfNeeded(() -> {
            try
            {
                // The parameter count of the method found above decides whether the project is
                // passed along with the runner.
                if (method.getParameterCount() == 1)
                {
                    method.invoke(terminalView, runner);
                }
                else
                {
                    method.invoke(terminalView, project, runner);
                }
                // Success is logged only after the reflective call returns normally; on a
                // reflection error, a dialog is shown instead and no end event is logged.
                PluginUtils.statDeployEnd(true, "remote terminal is running", new REvent(EventTypeEnum.TERMINAL, traceId));
            }
            catch (IllegalAccessException | InvocationTargetException reflectionException)
            {
                logger.error("reflection error when open terminal", reflectionException);
                Messages.showErrorDialog(reflectionException.getMessage(), "Error");
            }
        });
    }

    /**
     * This sets the per-project SSH console charset that openBuiltInTerminal reads when it builds
     * its runner.
     */
    public static void setCharsetToUTF8(Project project)
    {
        SshConsoleOptionsProvider optionsProvider = SshConsoleOptionsProvider.getInstance(project);
        optionsProvider.setCharset(Charset.forName("UTF-8"));
    }

    public static Charset getCharset(Project project)
    {
        return SshConsoleOptionsProvider.getInstance(project).getCharset();
    }

    /**
     * A non-blank private key selects key-pair authentication, and the passphrase is set only if
     * it is also non-blank; otherwise password authentication is used with whatever password is
     * stored, even null. For example, key "~/.ssh/id_rsa" with an empty keyphrase gives KEY_PAIR
     * and no passphrase.
     */
    private static RemoteCredentialsHolder getCredFromHostSettings(HostSettings hostSettings)
    {
        RemoteCredentialsHolder credentialsHolder = new RemoteCredentialsHolder();
        credentialsHolder.setHost(hostSettings.getHost());
        credentialsHolder.setPort(hostSettings.getPort());
        credentialsHolder.setUserName(hostSettings.getUser());
        if (!StringUtils.isBlank(hostSettings.getPrivateKey()))
        {
            credentialsHolder.setAuthType(AuthType.KEY_PAIR);
            credentialsHolder.setPrivateKeyFile(hostSettings.getPrivateKey());
            if (!StringUtils.isBlank(hostSettings.getKeyphrase()))
            {
                credentialsHolder.setPassphrase(hostSettings.getKeyphrase());
            }
        }
        else
        {
            credentialsHolder.setAuthType(AuthType.PASSWORD);
            credentialsHolder.setPassword(hostSettings.getPassword());
        }
        return credentialsHolder;
    }
}
