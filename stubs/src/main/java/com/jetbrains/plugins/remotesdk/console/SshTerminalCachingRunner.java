// Stand-in for the IDE's remote-run plugin (com.jetbrains.plugins.remotesdk): only the members this project calls.
package com.jetbrains.plugins.remotesdk.console;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.RemoteSdkException;
import com.intellij.ssh.process.SshShellProcess;
import com.jediterm.terminal.TtyConnector;

import java.nio.charset.Charset;
import java.util.concurrent.ExecutionException;

import org.jetbrains.plugins.terminal.AbstractTerminalRunner;
import org.jetbrains.plugins.terminal.ShellStartupOptions;

/**
 * The remote-run plugin's SSH terminal. The host does not bundle that plugin (its id is never
 * installed), so connecting fails and callers take their own SSH terminal.
 */
public class SshTerminalCachingRunner extends AbstractTerminalRunner<SshShellProcess> {
    private final RemoteCredentialsHolder credentials;

    /**
     * The charset is dropped, unlike the plugin's runner; only the credentials are kept.
     */
    public SshTerminalCachingRunner(Project project, RemoteCredentialsHolder credentials, Charset charset) {
        super(project);
        this.credentials = credentials;
    }

    public void connect() throws RemoteSdkException {
        throw new RemoteSdkException("The remote run plugin is not installed: cannot connect to " + credentials.getHost());
    }

    /**
     * Always throws, like the overload below, where the plugin opens a remote SSH shell.
     */
    @Override
    public SshShellProcess createProcess(String directory) throws ExecutionException {
        throw new ExecutionException(new RemoteSdkException("not connected"));
    }

    @Override
    public SshShellProcess createProcess(ShellStartupOptions startupOptions) throws ExecutionException {
        throw new ExecutionException(new RemoteSdkException("not connected"));
    }

    @Override
    protected ProcessHandler createProcessHandler(SshShellProcess process) {
        throw new UnsupportedOperationException("not connected");
    }

    @Override
    protected String getTerminalConnectionName(SshShellProcess process) {
        return credentials.getHost();
    }

    @Override
    public TtyConnector createTtyConnector(SshShellProcess process) {
        throw new UnsupportedOperationException("not connected");
    }

    @Override
    public String runningTargetName() {
        return credentials.getHost();
    }
}
