package com.tordenix.commons.ssh;

import com.tordenix.commons.ssh.jsch.JSchConnectionManager;
import com.tordenix.commons.ssh.sshj.SshjConnectionManager;

/**
 * Makes connections with one SSH library; the default follows {@link SshUtils#currentSshLibrary()}.
 */
public interface IConnectionManager {
    static IConnectionManager defaultManager() {
        return SshUtils.currentSshLibrary() == SshLibrary.JSCH ? JSchConnectionManager.INSTANCE
                : SshjConnectionManager.INSTANCE;
    }

    IConnection makeConnection(HostSettings settings);

    /**
     * A connection that, once connected, also forwards the remote port to the same port on this
     * machine (-1: none).
     */
    IConnection makeConnection(HostSettings settings, int forwardingRPort);
}
