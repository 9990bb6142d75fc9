/*
 * Keeps a static cache of SSH connections keyed by host and forwardingRPort, reusing or
 * reconnecting a cached entry before it creates a new one through the default IConnectionManager.
 * The single-argument overloads use -1 as the port. closeConnection and clear close the cached
 * entries and drop them, and makeConnectionWithRetry calls makeConnection repeatedly, evicting the
 * entry after each failure.
 */
package com.tordenix.intellij.project.observer.util;

import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.commons.exception.SSHException;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.ssh.IConnection;
import com.tordenix.commons.ssh.IConnectionManager;

import java.util.HashMap;

public class ConnectionUtil {

    /**
     * Keys are host + "::" + forwardingRPort: host h with port -1 gives "h::-1", so the same host
     * with different ports gets separate entries.
     */
    private static HashMap<String, IConnection> connections = new HashMap<String, IConnection>();

    /**
     *  关闭某个IP的连接
     */
    public static void closeConnection(HostSettings hostSettings) {
        closeConnection(hostSettings, -1);
    }

    /**
     *  关闭某个IP的连接
     */
    public static void closeConnection(HostSettings hostSettings, int forwardingRPort) {
        String key = hostSettings.getHost() + "::" + forwardingRPort;
        if (connections.containsKey(key)) {
            // The connection is closed before it is removed, so an evicted entry is not left open.
            connections.get(key).close();
            connections.remove(key);
        }
    }

    /**
     *  创建与某个IP的连接
     */
    public static IConnection makeConnection(HostSettings hostSettings) throws Exception {
        return makeConnection(hostSettings, -1);
    }

    /**
     * 创建与某个IP的连接
     */
    public static IConnection makeConnection(HostSettings hostSettings, int forwardingRPort) throws Exception {
        IConnection connection = null;
        try {
            String key = hostSettings.getHost() + "::" + forwardingRPort;
            if (connections.containsKey(key)) {
                connection = connections.get(key);
                // A cached but closed connection gets one reconnect attempt; if it is still
                // closed, it is closed, evicted and replaced by a new connection below.
                if (connection.isClosed()) {
                    connection.connect();
                }
                 if (!connection.isClosed()) {
                     return connection;
                 } else {
                     connection.close();
                     connections.remove(key);
                 }
             }

            connection = IConnectionManager.defaultManager().makeConnection(hostSettings, forwardingRPort);
            connection.connect();
            connections.put(key, connection);
        } catch (ConnectTimeoutException e1) {
            throw new ConnectTimeoutException();
        } catch (Exception e) {
            throw new SSHException(e.getMessage());
        }
        return connection;
    }

    /**
     *  带重试机制创建与某个IP的连接
     */
    public static IConnection makeConnectionWithRetry(HostSettings hostSettings, int forwardingRPort, int retryTimes) {
        boolean success = false;
        IConnection connection = null;
        // retryTimes counts total attempts: 3 allows at most three calls, and 0 or less makes
        // none, so the method returns null.
        while (!success && retryTimes > 0) {
            try {
                connection = ConnectionUtil.makeConnection(hostSettings, forwardingRPort);
                success = true;
            } catch (Exception e) {
                // Drops any cached entry for this key so the next attempt starts from a fresh
                // connection.
                ConnectionUtil.closeConnection(hostSettings, forwardingRPort);
                retryTimes--;
            }
        }
        if (!success) {
            connection = null;
        }
        return connection;
    }

    /**
     * 关闭并清空缓存的连接
     */
    public static boolean clear() {
        // Each cached connection is closed before the map is emptied; the result is always true.
        connections.values().stream().forEach(connection -> connection.close());
        connections.clear();
        return true;
    }
}
