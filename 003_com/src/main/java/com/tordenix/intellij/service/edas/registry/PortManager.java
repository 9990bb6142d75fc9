package com.tordenix.intellij.service.edas.registry;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Finds free ports on this machine within a range; -1 when every port of the range is taken.
 */
public final class PortManager {
    private PortManager() {
    }

    /** The first port of the range free for both TCP and UDP. */
    public static int getAvailablePort(int from, int to) {
        for (int port = from; port <= to; port++) {
            if (isTcpFree(port) && isUdpFree(port)) {
                return port;
            }
        }
        return -1;
    }

    public static int getAvailablePortForTcp(int from, int to) {
        for (int port = from; port <= to; port++) {
            if (isTcpFree(port)) {
                return port;
            }
        }
        return -1;
    }

    public static int getAvailablePortForUdp(int from, int to) {
        for (int port = from; port <= to; port++) {
            if (isUdpFree(port)) {
                return port;
            }
        }
        return -1;
    }

    private static boolean isTcpFree(int port) {
        try (ServerSocket socket = new ServerSocket(port, 0, InetAddress.getLoopbackAddress())) {
            return true;
        } catch (IOException busy) {
            return false;
        }
    }

    private static boolean isUdpFree(int port) {
        try (DatagramSocket socket = new DatagramSocket(port)) {
            return true;
        } catch (IOException busy) {
            return false;
        }
    }
}
