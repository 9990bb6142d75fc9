package com.tordenix.commons.ssh;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * How to reach a host over SSH: address, port, login, and the jump host to go through, if any.
 * A private key file, when given, is used instead of the password.
 */
public class HostSettings {
    private String user;
    private String password;
    private String host;
    private int port;
    private String privateKey;
    private String keyphrase;
    private HostSettings proxy;

    public HostSettings(String user, String password, String host, int port, String privateKey, String keyphrase) {
        this.user = user;
        this.password = password;
        this.host = host;
        this.port = port;
        this.privateKey = privateKey;
        this.keyphrase = keyphrase;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getKeyphrase() {
        return keyphrase;
    }

    public HostSettings getProxy() {
        return proxy;
    }

    public void setProxy(HostSettings proxy) {
        this.proxy = proxy;
    }

    /** A host on this machine, reached directly (no jump host): its ports are this machine's. */
    public boolean isLoopback() {
        try {
            return proxy == null && host != null && InetAddress.getByName(host).isLoopbackAddress();
        } catch (UnknownHostException e) {
            return false;
        }
    }

    public boolean usesPrivateKey() {
        return privateKey != null && !privateKey.trim().isEmpty();
    }
}
