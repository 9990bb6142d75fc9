package com.tordenix.commons.cloudnative.docker;

/**
 * How the Docker daemon is reached.
 */
public interface IConnectionSettings {
    enum ConnectionType {
        UNIXSOCK, TCP
    }

    ConnectionType getType();

    /** The socket path or the tcp:// address. */
    String getAddress();
}
