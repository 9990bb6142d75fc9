/*
 * Hands out new, unconnected sshj connections; the one-argument form passes -1, so no remote port
 * is forwarded.
 */
package com.tordenix.commons.ssh.sshj;

import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.ssh.IConnectionManager;

/**
 * Makes sshj connections.
 */
public enum SshjConnectionManager implements IConnectionManager {
    INSTANCE;

    @Override
    public SshjConnection makeConnection(HostSettings settings) {
        return new SshjConnection(settings, -1);
    }

    @Override
    public SshjConnection makeConnection(HostSettings settings, int forwardingRPort) {
        return new SshjConnection(settings, forwardingRPort);
    }
}
