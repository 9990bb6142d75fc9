/*
 * Hands out new, unconnected JSch connections; the one-argument form passes -1, so no remote port
 * is forwarded.
 */
package com.tordenix.commons.ssh.jsch;

import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.ssh.IConnectionManager;

/**
 * Makes JSch connections.
 */
public enum JSchConnectionManager implements IConnectionManager {
    INSTANCE;

    @Override
    public JSchConnection makeConnection(HostSettings settings) {
        return new JSchConnection(settings, -1);
    }

    @Override
    public JSchConnection makeConnection(HostSettings settings, int forwardingRPort) {
        return new JSchConnection(settings, forwardingRPort);
    }
}
