/*
 * Adapts a JSch session to the JediTerm TtyConnector. init connects the session if needed, opens a
 * shell channel with an xterm pseudo terminal and keeps its streams, which read and write then
 * use. A size requested before the channel is connected is kept and applied once init connects it.
 * close ends both the channel and the session.
 */
package com.tordenix.commons.terminal;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.Session;
import com.jediterm.terminal.Questioner;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A terminal on a JSch session: a shell channel with a pseudo terminal.
 */
public class CustomJschTtyConnector implements CustomTtyConnector {
    private final Session session;
    private ChannelShell channel;
    private InputStream inputStream;
    private OutputStream outputStream;
    private InputStreamReader reader;
    /**
     * The last size requested. It is set on every resize, so init can replay it after connecting.
     */
    private Dimension pendingSize;

    public CustomJschTtyConnector(Session session) {
        this.session = session;
    }

    @Override
    public boolean init(Questioner questioner) {
        try {
            if (!session.isConnected()) {
                session.connect();
            }
            channel = (ChannelShell) session.openChannel("shell");
            channel.setPtyType("xterm");
            // The streams are taken before channel.connect, so output the shell sends right after
            // connecting is not missed.
            inputStream = channel.getInputStream();
            outputStream = channel.getOutputStream();
            reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            channel.connect();
            if (pendingSize != null) {
                resize(pendingSize);
            }
            return true;
        } catch (Exception e) {
            // Any failure, including a failed session connect, is reported as false, and the cause
            // is dropped.
            return false;
        }
    }

    @Override
    public InputStream getInputStream() {
        return inputStream;
    }

    @Override
    public OutputStream getOutputStream() {
        return outputStream;
    }

    @Override
    public void resize(Dimension termSize) {
        pendingSize = termSize;
        if (channel != null && channel.isConnected()) {
            // Columns and rows come from the Dimension, and the pixel width and height are sent as
            // 0.
            channel.setPtySize(termSize.width, termSize.height, 0, 0);
        }
    }

    @Override
    public void resize(Dimension termSize, Dimension pixelSize) {
        // The pixel size is ignored; only the character grid is sent.
        resize(termSize);
    }

    @Override
    public void close() {
        if (channel != null) {
            channel.disconnect();
        }
        session.disconnect();
    }

    @Override
    public String getName() {
        return session.getHost();
    }

    @Override
    public int read(char[] buf, int offset, int length) throws IOException {
        // The reader decodes UTF-8, so a multibyte character split across two network reads is
        // still returned whole.
        return reader.read(buf, offset, length);
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        outputStream.write(bytes);
        // Each write is flushed, so keystrokes reach the host at once instead of waiting in a
        // buffer.
        outputStream.flush();
    }

    @Override
    public void write(String string) throws IOException {
        write(string.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean isConnected() {
        return channel != null && channel.isConnected();
    }

    @Override
    public int waitFor() throws InterruptedException {
        // Polls every 100 ms until the channel disconnects. It returns the channel's exit status,
        // or 0 when init never opened a channel.
        while (isConnected()) {
            Thread.sleep(100L);
        }
        return channel == null ? 0 : channel.getExitStatus();
    }

    @Override
    public boolean ready() throws IOException {
        // Returns false before init has created the reader.
        return reader != null && reader.ready();
    }
}
