package com.alibaba.tala.codeup.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * Network helpers.
 */
public class InetUtil {

    private InetUtil() {
    }

    /**
     * The hardware address of the interface holding the address, as "AA-BB-CC-DD-EE-FF"; empty
     * when it has none (loopback) or cannot be read.
     */
    public static String getMacAddress(InetAddress address) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(address);
            byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : mac) {
                if (builder.length() > 0) {
                    builder.append('-');
                }
                builder.append(String.format("%02X", b));
            }
            return builder.toString();
        } catch (SocketException e) {
            return "";
        }
    }
}
