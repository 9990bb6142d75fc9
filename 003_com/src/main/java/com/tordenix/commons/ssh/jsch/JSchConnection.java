/*
 * Wraps a JSch session for IConnection. connect opens the session, first connecting a nested
 * JSchConnection to the jump host and tunnelling through a local port forward on it, and can add a
 * remote port forward; connect and close share the session and proxy fields and are synchronized.
 * getSession reconnects whenever the session is missing or dropped, so execute, executeAsync,
 * upload and getServerVersion also work on a closed connection. Closing ends this session and then
 * the jump-host chain.
 */
package com.tordenix.commons.ssh.jsch;

import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.commons.exception.SSHException;
import com.tordenix.commons.log.ILog;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.ssh.IConnection;
import com.tordenix.commons.util.ConnectTimeUtils;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * An SSH connection made with JSch; through the jump host of the settings when they name one.
 */
public class JSchConnection implements IConnection {
    private final HostSettings settings;
    private final int forwardingRPort;
    private Session session;
    private JSchConnection proxyConnection;

    public JSchConnection(HostSettings settings, int forwardingRPort) {
        this.settings = settings;
        this.forwardingRPort = forwardingRPort;
    }

    /** The session, connected first when it is not. */
    public Session getSession() throws Exception {
        if (isClosed()) {
            connect();
        }
        return session;
    }

    @Override
    public synchronized void connect() throws Exception {
        // Dropping any earlier session and jump-host chain first means a reconnect leaves nothing
        // of the old one open.
        close();
        JSch jsch = new JSch();
        if (settings.usesPrivateKey()) {
            // An empty or null keyphrase becomes null, so the key is loaded as unencrypted.
            byte[] phrase = settings.getKeyphrase() == null || settings.getKeyphrase().isEmpty() ? null
                    : settings.getKeyphrase().getBytes(StandardCharsets.UTF_8);
            jsch.addIdentity(settings.getPrivateKey(), phrase);
        }
        String host = settings.getHost();
        int port = settings.getPort();
        if (settings.getProxy() != null) {
            proxyConnection = new JSchConnection(settings.getProxy(), -1);
            proxyConnection.connect();
            port = proxyConnection.session.setPortForwardingL(0, settings.getHost(), settings.getPort());
            host = "127.0.0.1";
        }
        Session s = jsch.getSession(settings.getUser(), host, port);
        if (!settings.usesPrivateKey()) {
            s.setPassword(settings.getPassword() == null ? "" : settings.getPassword());
        }
        s.setConfig("StrictHostKeyChecking", "no");
        try {
            // The timeout is in milliseconds, the same value SshUtils passes to Duration.ofMillis.
            s.connect(ConnectTimeUtils.getConnectTimeout());
            // a host on this machine reaches the port itself: forwarding it back would bind that very port
            if (forwardingRPort > 0 && !settings.isLoopback()) {
                // The remote host listens on forwardingRPort and relays each connection to the
                // same port on this machine's 127.0.0.1.
                s.setPortForwardingR(forwardingRPort, "127.0.0.1", forwardingRPort);
            }
        } catch (JSchException e) {
            // The failed session and the jump-host chain are closed; session stays null, so
            // isClosed still reports closed.
            s.disconnect();
            closeProxy();
            // A timeout is recognised from the message text, to give the ConnectTimeoutException
            // the interface promises; any other failure becomes an SSHException.
            if (e.getMessage() != null && e.getMessage().contains("timeout")) {
                throw new ConnectTimeoutException();
            }
            throw new SSHException(e.getMessage(), e);
        }
        session = s;
    }

    @Override
    public boolean isClosed() {
        return session == null || !session.isConnected();
    }

    @Override
    public synchronized void close() {
        if (session != null) {
            session.disconnect();
            session = null;
        }
        closeProxy();
    }

    private void closeProxy() {
        if (proxyConnection != null) {
            proxyConnection.close();
            proxyConnection = null;
        }
    }

    @Override
    public String execute(String command) throws Exception {
        ChannelExec channel = (ChannelExec) getSession().openChannel("exec");
        channel.setCommand(command);
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        channel.setErrStream(err);
        // The stream is taken before the channel connects so no early output is missed.
        InputStream in = channel.getInputStream();
        channel.connect(ConnectTimeUtils.getConnectTimeout());
        try {
            String out = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The exit status is read once the channel has closed, so the channel is polled every
            // 20 ms after the output has ended.
            while (!channel.isClosed()) {
                Thread.sleep(20);
            }
            int status = channel.getExitStatus();
            if (status != 0) {
                String e = err.toString(StandardCharsets.UTF_8.name());
                // The error text is stderr, or stdout when stderr is empty.
                throw new SSHException("command exited with " + status + ": " + (e.isEmpty() ? out : e));
            }
            return out;
        } finally {
            // Only the channel is closed; the session stays open for the next command.
            channel.disconnect();
        }
    }

    @Override
    public void executeAsync(String command, ILog log) throws Exception {
        ChannelExec channel = (ChannelExec) getSession().openChannel("exec");
        channel.setCommand(command);
        InputStream in = channel.getInputStream();
        channel.connect(ConnectTimeUtils.getConnectTimeout());
        // A daemon thread reads stdout line by line into the log and disconnects the channel when
        // the stream ends or fails; the caller gets control back right after the channel connects.
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) {
                    log.info(line);
                }
            } catch (Exception e) {
                log.error(e);
            } finally {
                channel.disconnect();
            }
        }, "ssh-exec-" + settings.getHost());
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    public void upload(String localPath, String remoteFolder, ILog log) throws Exception {
        log.info(String.format("upload %s to %s:%s", localPath, settings.getHost(), remoteFolder));
        ChannelSftp sftp = (ChannelSftp) getSession().openChannel("sftp");
        sftp.connect(ConnectTimeUtils.getConnectTimeout());
        try {
            mkdirs(sftp, remoteFolder);
            put(sftp, new File(localPath), remoteFolder);
        } finally {
            sftp.disconnect();
        }
        log.info("upload finished");
    }

    private static void mkdirs(ChannelSftp sftp, String folder) {
        // Parts are appended one by one: "/opt/app" checks "/opt/" then "/opt/app/", making each
        // one that stat does not find; empty parts from "//" or a trailing "/" are skipped.
        StringBuilder path = new StringBuilder(folder.startsWith("/") ? "/" : "");
        for (String part : folder.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            path.append(part).append('/');
            try {
                sftp.stat(path.toString());
            } catch (Exception missing) {
                try {
                    sftp.mkdir(path.toString());
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static void put(ChannelSftp sftp, File local, String remoteFolder) throws Exception {
        // Local "/tmp/dist" into "/opt/app" gives "/opt/app/dist", which is made as a folder and
        // filled with its children, e.g. "/opt/app/dist/x.js".
        String target = remoteFolder.endsWith("/") ? remoteFolder + local.getName() : remoteFolder + "/" + local.getName();
        if (local.isDirectory()) {
            mkdirs(sftp, target);
            File[] children = local.listFiles();
            // listFiles gives null when the folder cannot be listed; the remote folder is then
            // left empty.
            if (children != null) {
                for (File child : children) {
                    put(sftp, child, target);
                }
            }
        } else {
            sftp.put(local.getAbsolutePath(), target);
        }
    }

    @Override
    public void genericUpload(String localPath, String remoteFolder) throws Exception {
        upload(localPath, remoteFolder, ILog.EMPTY);
    }

    @Override
    public String getServerVersion() throws Exception {
        return getSession().getServerVersion();
    }
}
