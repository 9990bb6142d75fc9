/*
 * Decides how to reach the local Docker daemon, trying in turn the standard socket file, the
 * DOCKER_HOST variable and a plain TCP default, and wraps the choice in a small fixed
 * IConnectionSettings.
 */
package com.tordenix.commons.cloudnative.docker;

import java.io.File;

/**
 * Finds where the local Docker daemon listens: its Unix socket when there is one, else DOCKER_HOST,
 * else tcp://127.0.0.1:2375.
 */
public class ConnectionSettingsManager {
    static final String UNIX_SOCKET = "/var/run/docker.sock";

    public IConnectionSettings loadDefaultConnectionSettings() {
        File socket = new File(UNIX_SOCKET);
        // The socket counts only when this process may both read and write it.
        if (socket.exists() && socket.canRead() && socket.canWrite()) {
            return settings(IConnectionSettings.ConnectionType.UNIXSOCK, "unix://" + UNIX_SOCKET);
        }
        String host = System.getenv("DOCKER_HOST");
        if (host != null && !host.isEmpty()) {
            return settings(host.startsWith("unix://") ? IConnectionSettings.ConnectionType.UNIXSOCK
                    : IConnectionSettings.ConnectionType.TCP, host);
        }
        return settings(IConnectionSettings.ConnectionType.TCP, "tcp://127.0.0.1:2375");
    }

    private static IConnectionSettings settings(IConnectionSettings.ConnectionType type, String address) {
        return new IConnectionSettings() {
            @Override
            public ConnectionType getType() {
                return type;
            }

            @Override
            public String getAddress() {
                return address;
            }
        };
    }
}
