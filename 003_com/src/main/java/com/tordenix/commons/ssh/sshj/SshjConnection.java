/*
 * Wraps an sshj client for IConnection. connect builds the client, reaching a jump host through a
 * nested SshjConnection whose client opens a direct channel to the target, logs in with a key or
 * password and can bind a remote port forward; connect and close share the client and proxy fields
 * under synchronization. getSshClient reconnects when the client is missing, dropped or not logged
 * in, so the other operations also work on a closed connection. Closing ends this client and then
 * the jump-host chain.
 */
package com.tordenix.commons.ssh.sshj;

import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.commons.exception.SSHException;
import com.tordenix.commons.log.ILog;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.ssh.IConnection;
import com.tordenix.commons.util.ConnectTimeUtils;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.IOUtils;
import net.schmizz.sshj.connection.channel.direct.Session;
import net.schmizz.sshj.connection.channel.forwarded.RemotePortForwarder;
import net.schmizz.sshj.connection.channel.forwarded.SocketForwardingConnectListener;
import net.schmizz.sshj.transport.verification.PromiscuousVerifier;
import net.schmizz.sshj.userauth.keyprovider.KeyProvider;
import net.schmizz.sshj.userauth.password.PasswordUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * An SSH connection made with sshj; through the jump host of the settings when they name one.
 */
public class SshjConnection implements IConnection {
    private final HostSettings settings;
    private final int forwardingRPort;
    private SSHClient sshClient;
    private SshjConnection proxyConnection;

    public SshjConnection(HostSettings settings, int forwardingRPort) {
        this.settings = settings;
        this.forwardingRPort = forwardingRPort;
    }

    /** The client, connected first when it is not. */
    public SSHClient getSshClient() throws Exception {
        if (isClosed()) {
            connect();
        }
        return sshClient;
    }

    @Override
    public synchronized void connect() throws Exception {
        // Any earlier client and jump-host chain are closed first, so a reconnect leaves none of
        // them open.
        close();
        SSHClient client = new SSHClient();
        // This verifier accepts any host key, so a new or changed server key does not stop the
        // connection.
        client.addHostKeyVerifier(new PromiscuousVerifier());
        client.setConnectTimeout(ConnectTimeUtils.getConnectTimeout());
        try {
            if (settings.getProxy() != null) {
                proxyConnection = new SshjConnection(settings.getProxy(), -1);
                proxyConnection.connect();
                // The jump host opens the TCP connection to host and port, so the target name is
                // resolved there; this client then runs SSH over that channel without a local
                // port.
                client.connectVia(proxyConnection.sshClient.newDirectConnection(settings.getHost(), settings.getPort()));
            } else {
                client.connect(settings.getHost(), settings.getPort());
            }
            if (settings.usesPrivateKey()) {
                // A null or empty keyphrase loads the key as unencrypted.
                KeyProvider keys = settings.getKeyphrase() == null || settings.getKeyphrase().isEmpty()
                        ? client.loadKeys(settings.getPrivateKey())
                        : client.loadKeys(settings.getPrivateKey(),
                        PasswordUtils.createOneOff(settings.getKeyphrase().toCharArray()));
                client.authPublickey(settings.getUser(), keys);
            } else {
                client.authPassword(settings.getUser(), settings.getPassword() == null ? "" : settings.getPassword());
            }
            // a host on this machine reaches the port itself: forwarding it back would bind that very port
            if (forwardingRPort > 0 && !settings.isLoopback()) {
                // The remote host listens on forwardingRPort and each connection there is relayed
                // to the same port on this machine's 127.0.0.1.
                client.getRemotePortForwarder().bind(new RemotePortForwarder.Forward(forwardingRPort),
                        new SocketForwardingConnectListener(new InetSocketAddress("127.0.0.1", forwardingRPort)));
            }
        } catch (SocketTimeoutException | ConnectException e) {
            IOUtils.closeQuietly(client);
            closeProxy();
            if (e instanceof SocketTimeoutException) {
                throw new ConnectTimeoutException();
            }
            throw new SSHException(e.getMessage(), e);
        } catch (Exception e) {
            IOUtils.closeQuietly(client);
            closeProxy();
            throw e;
        }
        // The field is set only after login and forwarding succeed, so after a failure isClosed
        // still reports closed.
        sshClient = client;
    }

    @Override
    public boolean isClosed() {
        // A client that connected but has not logged in counts as closed, so getSshClient connects
        // again.
        return sshClient == null || !sshClient.isConnected() || !sshClient.isAuthenticated();
    }

    @Override
    public synchronized void close() {
        if (sshClient != null) {
            IOUtils.closeQuietly(sshClient);
            sshClient = null;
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
        try (Session session = getSshClient().startSession()) {
            Session.Command cmd = session.exec(command);
            String out = IOUtils.readFully(cmd.getInputStream()).toString(StandardCharsets.UTF_8.name());
            String err = IOUtils.readFully(cmd.getErrorStream()).toString(StandardCharsets.UTF_8.name());
            // The wait is 30 times the connect timeout: 10000 ms gives 300000 ms, five minutes.
            cmd.join(ConnectTimeUtils.getConnectTimeout() * 30L, TimeUnit.MILLISECONDS);
            Integer status = cmd.getExitStatus();
            // A null status, as when no exit status has arrived, is not treated as failure and the
            // output is returned; a non-zero one puts stderr, or stdout when that is empty, into
            // the message.
            if (status != null && status != 0) {
                throw new SSHException("command exited with " + status + ": " + (err.isEmpty() ? out : err));
            }
            return out;
        }
    }

    @Override
    public void executeAsync(String command, ILog log) throws Exception {
        // The session is not closed here: the reader thread closes it when stdout ends or reading
        // fails, and this method returns as soon as the command starts.
        Session session = getSshClient().startSession();
        Session.Command cmd = session.exec(command);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(cmd.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    log.info(line);
                }
            } catch (Exception e) {
                log.error(e);
            } finally {
                IOUtils.closeQuietly(session);
            }
        }, "ssh-exec-" + settings.getHost());
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    public void upload(String localPath, String remoteFolder, ILog log) throws Exception {
        log.info(String.format("upload %s to %s:%s", localPath, settings.getHost(), remoteFolder));
        // The SFTP client is closed at the end of the block; the SSH client stays open.
        try (net.schmizz.sshj.sftp.SFTPClient sftp = getSshClient().newSFTPClient()) {
            sftp.mkdirs(remoteFolder);
            // a folder goes in as remoteFolder/name (sshj would pour its files into an existing remoteFolder), as with JSch
            File local = new File(localPath);
            sftp.put(localPath, local.isDirectory() ? remoteFolder + "/" + local.getName() : remoteFolder);
        }
        log.info("upload finished");
    }

    @Override
    public void genericUpload(String localPath, String remoteFolder) throws Exception {
        upload(localPath, remoteFolder, ILog.EMPTY);
    }

    @Override
    public String getServerVersion() throws Exception {
        return getSshClient().getTransport().getServerVersion();
    }
}
