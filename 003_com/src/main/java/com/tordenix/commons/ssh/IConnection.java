package com.tordenix.commons.ssh;

import com.tordenix.commons.log.ILog;

/**
 * An SSH connection to one host. {@link #execute} fails when the command exits non-zero.
 */
public interface IConnection {
    /** Connects and logs in; a timeout is a ConnectTimeoutException. */
    void connect() throws Exception;

    boolean isClosed();

    void close();

    /** Runs the command and returns its standard output. */
    String execute(String command) throws Exception;

    /** Starts the command and returns; its output goes to the log as it comes. */
    void executeAsync(String command, ILog log) throws Exception;

    /** Uploads a local file or folder into the remote folder, telling the log. */
    void upload(String localPath, String remoteFolder, ILog log) throws Exception;

    /** Uploads a local file or folder into the remote folder. */
    void genericUpload(String localPath, String remoteFolder) throws Exception;

    /** The software version the server announced, e.g. "OpenSSH_9.2p1 Debian-2". */
    String getServerVersion() throws Exception;
}
