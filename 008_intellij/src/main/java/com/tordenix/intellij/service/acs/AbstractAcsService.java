/*
 * Base class for the cloud and Docker services: each subclass caches its own clients and must
 * release them in resetClients, while the console helpers forward text to an attached run-process
 * handler.
 */
package com.tordenix.intellij.service.acs;

import com.tordenix.intellij.runner.RunProcessHandler;

public abstract class AbstractAcsService {

    /**
     * Stays null until setHandler is called, and while it is null all three console helpers
     * discard their input.
     */
    private RunProcessHandler handler;

    public abstract void resetClients();

    public void setHandler(RunProcessHandler handler) {
        this.handler = handler;
    }

    protected void consoleInfo(String message) {
        if (handler != null) {
            handler.printInfo(message);
        }
    }

    protected void consoleError(String message) {
        if (handler != null) {
            handler.printError(message);
        }
    }

    protected void consoleException(Exception e) {
        if (handler != null) {
            handler.printException(e);
        }
    }
}
