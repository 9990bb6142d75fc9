/*
 * Tests whether a TCP connection to one address and port opens within the shared connect timeout,
 * and logs the outcome. invoke returns whether it connected and, on success, records "ip:port" for
 * getResult. The socket is closed right after connecting, so no data is ever sent.
 */
package com.tordenix.commons.edas.service;

import com.tordenix.commons.util.ConnectTimeUtils;

import org.apache.logging.log4j.Logger;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Tries a TCP connection to a service instance; the result is its address when it answered.
 */
public class NetworkService {
    private final InetAddress provider;
    private final int port;
    private final Logger log;
    /**
     * Null until a connection succeeds; a later failed invoke does not clear it.
     */
    private String result;

    public NetworkService(InetAddress provider, int port, Logger log) {
        this.provider = provider;
        this.port = port;
        this.log = log;
    }

    public boolean invoke() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(provider, port), ConnectTimeUtils.getConnectTimeout());
            result = provider.getHostAddress() + ":" + port;
            log.info("connected to " + result);
            return true;
        } catch (Exception e) {
            log.error("cannot connect to " + provider.getHostAddress() + ":" + port + ": " + e.getMessage());
            return false;
        }
    }

    public String getResult() {
        return result;
    }
}
