/*
 * Runs one command on the host named in the settings, over a new SSH connection, and logs the host
 * and the command before the output. The cancel indicator is checked once, before connecting. The
 * connection is closed in a finally block whether or not the command succeeds.
 */
package com.tordenix.commons.task;

import com.tordenix.commons.log.ILog;
import com.tordenix.commons.log.Indicator;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.ssh.IConnection;
import com.tordenix.commons.ssh.IConnectionManager;

/**
 * Runs one command on a host over SSH and prints its output.
 */
public class RunCommandTask {
    private final ILog log;
    private final Indicator indicator;
    private final String command;
    private final HostSettings settings;

    public RunCommandTask(ILog log, Indicator indicator, String command, HostSettings settings) {
        this.log = log;
        // A null indicator becomes Indicator.DEFAULT, so run can call isCancelled without a null
        // check.
        this.indicator = indicator == null ? Indicator.DEFAULT : indicator;
        this.command = command;
        this.settings = settings;
    }

    public void run() throws Exception {
        if (indicator.isCancelled()) {
            return;
        }
        // If connect throws, the exception leaves before the try block, so close is reached only
        // after a successful connect.
        IConnection connection = IConnectionManager.defaultManager().makeConnection(settings);
        connection.connect();
        try {
            log.info(String.format("run on %s: %s", settings.getHost(), command));
            log.print(connection.execute(command));
        } finally {
            connection.close();
        }
    }
}
