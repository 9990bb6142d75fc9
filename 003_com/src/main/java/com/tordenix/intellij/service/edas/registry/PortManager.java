package com.tordenix.intellij.service.edas.registry;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Finds free ports on this machine.
 */
public final class PortManager {
    private PortManager() {
    }

    /** A port free for both TCP and UDP. */
    public static int getAvailablePort() {
        for (int i = 0; i < 50; i++) {
            int port = getAvailablePortForTcp();
            try (DatagramSocket ignored = new DatagramSocket(port)) {
                return port;
            } catch (IOException busy) {
                // try another one
            }
        }
        return getAvailablePortForTcp();
    }

    public static int getAvailablePortForTcp() {
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            socket.setReuseAddress(true);
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException("no free TCP port", e);
        }
    }

    public static int getAvailablePortForUdp() {
        try (DatagramSocket socket = new DatagramSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException("no free UDP port", e);
        }
    }
}
