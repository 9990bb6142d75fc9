/*
 * Checks that this machine's own host name resolves to an address, logging the name and address on
 * success or the error text on failure; invoke reports the outcome as true or false instead of
 * throwing.
 */
package com.tordenix.commons.edas.service;

import org.apache.logging.log4j.Logger;

import java.net.InetAddress;

/**
 * Checks this machine's host name configuration: its name must resolve to an address.
 */
public class HostService {
    private final Logger log;

    public HostService(Logger log) {
        this.log = log;
    }

    public boolean invoke() {
        try {
            InetAddress local = InetAddress.getLocalHost();
            log.info("local host " + local.getHostName() + " resolves to " + local.getHostAddress());
            return true;
        } catch (Exception e) {
            log.error("the local host name does not resolve: " + e.getMessage());
            return false;
        }
    }
}
