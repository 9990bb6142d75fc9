/*
 * Adapts an already connected sshj SSHClient to the JediTerm TtyConnector. init starts a session,
 * requests a default pseudo terminal and starts a shell, and read and write use that shell's
 * streams. A size requested before the shell exists is remembered and applied after it starts.
 * close closes the session and then disconnects the whole client.
 */
package com.tordenix.commons.terminal;

import com.jediterm.terminal.Questioner;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.channel.direct.Session;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A terminal on an sshj client: a shell session with a pseudo terminal.
 */
public class CustomSshjTtyConnector implements CustomTtyConnector {
    private final SSHClient sshClient;
    private Session session;
    private Session.Shell shell;
    private InputStreamReader reader;
    private Dimension pendingSize;

    public CustomSshjTtyConnector(SSHClient sshClient) {
        this.sshClient = sshClient;
    }

    @Override
    public boolean init(Questioner questioner) {
        try {
            session = sshClient.startSession();
            // The PTY is requested before startShell, so the remote shell runs attached to a
            // terminal.
            session.allocateDefaultPTY();
            shell = session.startShell();
            reader = new InputStreamReader(shell.getInputStream(), StandardCharsets.UTF_8);
            if (pendingSize != null) {
                resize(pendingSize);
            }
            return true;
        } catch (Exception e) {
            // Any failure is reported as false, and the cause is dropped.
            return false;
        }
    }

    @Override
    public InputStream getInputStream() {
        // Returns null before init has started a shell.
        return shell == null ? null : shell.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() {
        return shell == null ? null : shell.getOutputStream();
    }

    @Override
    public void resize(Dimension termSize) {
        pendingSize = termSize;
        if (shell != null && shell.isOpen()) {
            try {
                // A failure while changing the window size is swallowed. The size stays in
                // pendingSize either way.
                shell.changeWindowDimensions(termSize.width, termSize.height, 0, 0);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void resize(Dimension termSize, Dimension pixelSize) {
        resize(termSize);
    }

    @Override
    public void close() {
        try {
            if (session != null) {
                session.close();
            }
            // Any IOException while closing is swallowed, so close never throws.
            sshClient.disconnect();
        } catch (IOException ignored) {
        }
    }

    @Override
    public String getName() {
        return sshClient.getRemoteHostname();
    }

    @Override
    public int read(char[] buf, int offset, int length) throws IOException {
        return reader.read(buf, offset, length);
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        shell.getOutputStream().write(bytes);
        // Each write is flushed, so keystrokes reach the host at once.
        shell.getOutputStream().flush();
    }

    @Override
    public void write(String string) throws IOException {
        write(string.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean isConnected() {
        return shell != null && shell.isOpen();
    }

    @Override
    public int waitFor() throws InterruptedException {
        // Polls every 100 ms until the shell closes. It always returns 0 because the shell's exit
        // status is not read.
        while (isConnected()) {
            Thread.sleep(100L);
        }
        return 0;
    }

    @Override
    public boolean ready() throws IOException {
        // Returns false before init has created the reader.
        return reader != null && reader.ready();
    }
}
