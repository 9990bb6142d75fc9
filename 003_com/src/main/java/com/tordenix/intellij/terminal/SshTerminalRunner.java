/*
 * Runs an IDE terminal tab against a remote session instead of a local shell. One constructor
 * opens an SSH connection with JSch or SSHJ, chosen by SshUtils.currentSshLibrary(); the other
 * builds a WebSocket connector. Each wraps its connector in an anonymous subclass whose getName
 * returns the tab title. The connector is then presented both as a java.lang.Process (SshProcess)
 * and as a ProcessTtyConnector (the adapter). The runner's factory methods return these same
 * single instances on every call, so one runner drives one session.
 */
package com.tordenix.intellij.terminal;

import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.ssh.SshUtils;
import com.tordenix.commons.ssh.WebSocketSettings;
import com.tordenix.commons.ssh.jsch.JSchConnection;
import com.tordenix.commons.ssh.jsch.JSchConnectionManager;
import com.tordenix.commons.ssh.sshj.SshjConnection;
import com.tordenix.commons.ssh.sshj.SshjConnectionManager;
import com.tordenix.commons.terminal.CustomJschTtyConnector;
import com.tordenix.commons.terminal.CustomSshjTtyConnector;
import com.tordenix.commons.terminal.CustomTtyConnector;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import com.jcraft.jsch.Session;
import com.jediterm.terminal.ProcessTtyConnector;
import com.jediterm.terminal.Questioner;
import com.jediterm.terminal.TtyConnector;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import net.schmizz.sshj.SSHClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.terminal.AbstractTerminalRunner;
import org.jetbrains.plugins.terminal.ShellStartupOptions;

public class SshTerminalRunner extends AbstractTerminalRunner<SshTerminalRunner.SshProcess> {

    private String title;

    private CustomTtyConnector connector;

    private SshProcess sshProcess;

    private ProcessTtyConnectorAdapter processTtyConnectorAdapter;

    public CustomTtyConnector getConnector() {
        return connector;
    }

    public SshTerminalRunner(HostSettings settings, @NotNull Project project) throws Exception {
        super(project);
        // The host name becomes the tab title returned by getName, getTerminalConnectionName and
        // runningTargetName.
        title = settings.getHost();
        // 判断资料库，使用不同的底层工具
        switch (SshUtils.currentSshLibrary()) {
            case JSCH:
                JSchConnection jSchConnection = JSchConnectionManager.INSTANCE.makeConnection(settings);
                // TODO 做桥接，使用自定义的terminal，封装jsch
                Session session = jSchConnection.getSession();
                this.connector = new CustomJschTtyConnector(session) {
                    @Override
                    public String getName() {
                        return title;
                    }
                };
                break;
            case SSHJ:
                SshjConnection sshjConnection = SshjConnectionManager.INSTANCE.makeConnection(settings);
                SSHClient sshClient = sshjConnection.getSshClient();
                this.connector = new CustomSshjTtyConnector(sshClient) {
                    @Override
                    public String getName() {
                        return title;
                    }
                };
                break;
            default:
                // Any other library value leaves no connector, so construction stops here.
                throw new IllegalArgumentException();
        }
        // Both wrappers share this one connector, so the Process view and the TtyConnector view
        // read and write the same streams.
        this.sshProcess = new SshProcess(connector);
        this.processTtyConnectorAdapter = new ProcessTtyConnectorAdapter(this.sshProcess, this.connector, StandardCharsets.UTF_8);
    }

    public SshTerminalRunner(String terminalTitle,  WebSocketSettings settings, @NotNull Project project, String initCmd, String preCmd, Pattern pattern) throws Exception {
        super(project);
        title = terminalTitle;
        // The WebSocket connector connects inside its own constructor, so a failed connection is
        // thrown here, before the runner exists.
        connector = new CustomWebsocketTtyConnector(settings, initCmd, preCmd, pattern) {
            @Override
            public String getName() {
                return title;
            }
        };
        sshProcess = new SshProcess(connector);
        processTtyConnectorAdapter = new ProcessTtyConnectorAdapter(sshProcess, connector, StandardCharsets.UTF_8);
    }

    @Override
    public SshProcess createProcess(@Nullable String s) throws ExecutionException {
        // No shell is started. The process built in the constructor is returned, and the argument
        // is ignored, as with the startup options below.
        return sshProcess;
    }

    @NotNull
    @Override
    public SshProcess createProcess(@NotNull ShellStartupOptions startupOptions) throws ExecutionException {
        return sshProcess;
    }

    @Override
    protected ProcessHandler createProcessHandler(SshProcess sshProcess) {
        // Returns a new handler whose input stream is the connector's stdin stream.
        return new SshProcessHandler();
    }

    @Override
    protected String getTerminalConnectionName(SshProcess sshProcess) {
        return title;
    }

    @Override
    public TtyConnector createTtyConnector(SshProcess sshProcess) {
        return this.processTtyConnectorAdapter;
    }

    @Override
    public String runningTargetName() {
        return title;
    }

    private class SshProcessHandler extends ProcessHandler {

        @Override
        protected void destroyProcessImpl() {
            // Destroy and detach only notify listeners and do not close the connector; the session
            // ends through the adapter's close or the process's destroy.
            notifyProcessDetached();
        }

        @Override
        protected void detachProcessImpl() {
            notifyProcessDetached();
        }

        @Override
        public boolean detachIsDefault() {
            return false;
        }

        @Nullable
        @Override
        public OutputStream getProcessInput() {
            return connector.getOutputStream();
        }
    }

    public static class SshProcess extends Process {
        private final CustomTtyConnector connector;

        public SshProcess(CustomTtyConnector connector) {
            this.connector = connector;
        }

        @Override
        public OutputStream getOutputStream() {
            return connector.getOutputStream();
        }

        @Override
        public InputStream getInputStream() {
            return connector.getInputStream();
        }

        @Override
        public InputStream getErrorStream() {
            // Stdout and stderr are the same stream, since the connector has a single output
            // channel.
            return connector.getInputStream();
        }

        @Override
        public int waitFor() throws InterruptedException {
            // Poll until the connector is no longer connected
            while (isAlive()) {
                Thread.sleep(100L);
            }
            return exitValue();
        }

        @Override
        public int exitValue() {
            // Throwing IllegalThreadStateException while connected follows the Process contract
            // for a running process. The JDK's default isAlive calls exitValue and treats that
            // exception as alive, which is what waitFor relies on.
            if (connector.isConnected()) {
                throw new IllegalThreadStateException();
            }
            // A disconnected session always reports exit code 0.
            return 0;
        }

        @Override
        public void destroy() {
            try {
                // Any failure while closing is ignored, so destroy never throws.
                this.connector.close();
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * Extends ProcessTtyConnector so the terminal can use it as one. Every I/O, size, name and
     * lifecycle call is forwarded to the custom connector instead of the process streams.
     */
    public static class ProcessTtyConnectorAdapter extends ProcessTtyConnector {
        private final CustomTtyConnector customTtyConnector;

        public ProcessTtyConnectorAdapter(SshProcess sshProcess, CustomTtyConnector customTtyConnector, Charset charset) {
            super(sshProcess, charset);
            this.customTtyConnector = customTtyConnector;
        }

        @Override
        public boolean init(Questioner q) {
            // For the WebSocket connector this returns true at once, because that connector
            // already connected in its constructor.
            return customTtyConnector.init(q);
        }

        @Override
        public void close() {
            customTtyConnector.close();
        }

        @Override
        public void resize(Dimension termSize, Dimension pixelSize) {
            customTtyConnector.resize(termSize, pixelSize);
        }

        @Override
        public void resize(@NotNull Dimension termWinSize) {
            customTtyConnector.resize(termWinSize);
        }

        @Nullable
        @Override
        public String getName() {
            return customTtyConnector.getName();
        }

        @Override
        public boolean isConnected() {
            return customTtyConnector.isConnected();
        }

        @Override
        public int read(char[] buf, int offset, int length) throws IOException {
            return customTtyConnector.read(buf, offset, length);
        }

        @Override
        public void write(byte[] bytes) throws IOException {
            customTtyConnector.write(bytes);
        }

        @Override
        public void write(String string) throws IOException {
            customTtyConnector.write(string);
        }

        @Override
        public boolean ready() throws IOException {
            return customTtyConnector.ready();
        }
    }
}
