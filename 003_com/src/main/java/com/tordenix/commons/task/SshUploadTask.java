/*
 * Deploys to one SSH host over a single connection in a fixed order: the before command, then the
 * upload step, then the after command, with the connection closed in a finally block. The upload
 * step either copies each comma-separated local path into the remote folder or, for the URL type,
 * makes the host fetch the URL with curl. The cancel indicator is checked after the before
 * command, before each local file and before the after command. A cancel returns quietly and skips
 * the remaining steps. run passes runtime exceptions through unchanged and wraps checked ones in
 * TaskException.
 */
package com.tordenix.commons.task;

import com.tordenix.commons.exception.TaskException;
import com.tordenix.commons.log.ILog;
import com.tordenix.commons.log.Indicator;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.ssh.IConnection;
import com.tordenix.commons.ssh.IConnectionManager;

import java.io.File;

/**
 * Deploys to a host over SSH: runs the command before, puts the files in the remote folder (or,
 * for the URL type, has the host download the URL into it), then runs the command after. Stops
 * before the next step when the indicator says cancelled.
 */
public class SshUploadTask {
    private final ILog log;
    private final Indicator indicator;
    private final HostSettings settings;
    private final String remoteFolder;
    private final String localPathOrUrl;
    private final String beforeCommand;
    private final String afterCommand;
    private final String source;
    /**
     * "URL" in any case selects the download path. Any other value, null included, means uploading
     * local files.
     */
    private final String uploadType;

    public SshUploadTask(ILog log, Indicator indicator, HostSettings settings, String remoteFolder, String localPathOrUrl,
                         String beforeCommand, String afterCommand, String source, String uploadType) {
        this.log = log;
        this.indicator = indicator == null ? Indicator.DEFAULT : indicator;
        this.settings = settings;
        this.remoteFolder = remoteFolder;
        this.localPathOrUrl = localPathOrUrl;
        this.beforeCommand = beforeCommand;
        this.afterCommand = afterCommand;
        this.source = source;
        this.uploadType = uploadType;
    }

    public SshUploadTask(ILog log, Indicator indicator, HostSettings settings, String remoteFolder, String localPath,
                         String beforeCommand, String afterCommand, String source) {
        // The constructors without a type pass "FILE", and those without an indicator pass
        // Indicator.DEFAULT.
        this(log, indicator, settings, remoteFolder, localPath, beforeCommand, afterCommand, source, "FILE");
    }

    public SshUploadTask(ILog log, HostSettings settings, String remoteFolder, String localPathOrUrl,
                         String beforeCommand, String afterCommand, String source, String uploadType) {
        this(log, Indicator.DEFAULT, settings, remoteFolder, localPathOrUrl, beforeCommand, afterCommand, source, uploadType);
    }

    public SshUploadTask(ILog log, HostSettings settings, String remoteFolder, String localPath,
                         String beforeCommand, String afterCommand, String source) {
        this(log, Indicator.DEFAULT, settings, remoteFolder, localPath, beforeCommand, afterCommand, source, "FILE");
    }

    /** Runs the upload; a failure other than a runtime one comes as a TaskException. */
    public void run() {
        try {
            upload();
        } catch (RuntimeException e) {
            // Runtime failures stay as they are and are not wrapped, such as the
            // IllegalArgumentException for a missing local file.
            throw e;
        } catch (Exception e) {
            throw new TaskException(e.getMessage(), e);
        }
    }

    private void upload() throws Exception {
        IConnection connection = IConnectionManager.defaultManager().makeConnection(settings);
        log.info(String.format("connecting to %s:%d (%s)", settings.getHost(), settings.getPort(), source));
        connection.connect();
        try {
            runCommand(connection, beforeCommand);
            if (indicator.isCancelled()) {
                return;
            }
            if ("URL".equalsIgnoreCase(uploadType)) {
                String name = localPathOrUrl.substring(localPathOrUrl.lastIndexOf('/') + 1).replaceAll("\\?.*", "");
                // The folder is created with mkdir -p before curl writes into it, and each value
                // is single-quoted for the shell. With curl's -f, an HTTP error status makes curl
                // exit non-zero instead of saving the error page.
                runCommand(connection, String.format("mkdir -p '%s' && curl -fsSL -o '%s/%s' '%s'", remoteFolder,
                        remoteFolder, name, localPathOrUrl));
            } else {
                // Paths are split on commas and trimmed, so "a.jar, conf/b.yml" gives "a.jar" and
                // "conf/b.yml". Files listed before a missing one are already uploaded by the time
                // the exception is thrown.
                for (String path : localPathOrUrl.split(",")) {
                    if (indicator.isCancelled()) {
                        return;
                    }
                    File file = new File(path.trim());
                    if (!file.exists()) {
                        throw new IllegalArgumentException("file not exist.path:" + file.getPath());
                    }
                    // The absolute path is passed, so a relative path is resolved against this
                    // JVM's working directory.
                    connection.upload(file.getAbsolutePath(), remoteFolder, log);
                }
            }
            if (indicator.isCancelled()) {
                return;
            }
            runCommand(connection, afterCommand);
            log.info("deploy finished");
        } finally {
            connection.close();
        }
    }

    private void runCommand(IConnection connection, String command) throws Exception {
        // A null or blank command is skipped, which makes the before and after commands optional.
        if (command == null || command.trim().isEmpty()) {
            return;
        }
        log.info("command: " + command);
        String out = connection.execute(command);
        // Empty output prints nothing. Otherwise a trailing newline is added when missing, so the
        // next log entry starts on its own line.
        if (!out.isEmpty()) {
            log.print(out.endsWith("\n") ? out : out + "\n");
        }
    }
}
