package com.tordenix.commons.task;

import com.tordenix.commons.log.ILog;
import com.tordenix.commons.ssh.HostSettings;

/**
 * {@link RunCommandTask} without a cancel check, under the older name its callers use.
 */
public class RunComandTask extends RunCommandTask {
    public RunComandTask(ILog log, String command, HostSettings settings) {
        super(log, null, command, settings);
    }
}
