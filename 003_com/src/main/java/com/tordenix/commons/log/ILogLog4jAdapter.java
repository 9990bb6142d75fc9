/*
 * Sends each ILog call to the log4j logger it wraps, keeping the same level. print becomes info,
 * so log4j has no separate channel for it.
 */
package com.tordenix.commons.log;

import org.apache.logging.log4j.Logger;

/**
 * Hands every line of an {@link ILog} on to a log4j logger.
 */
public class ILogLog4jAdapter implements ILog {
    private final Logger logger;

    public ILogLog4jAdapter(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void info(String msg) {
        logger.info(msg);
    }

    @Override
    public void debug(String msg) {
        logger.debug(msg);
    }

    @Override
    public void warn(String msg) {
        logger.warn(msg);
    }

    @Override
    public void error(String msg) {
        logger.error(msg);
    }

    /**
     * Logs the exception's message together with its stack trace; the message may be null.
     */
    @Override
    public void error(Exception e) {
        logger.error(e.getMessage(), e);
    }

    /**
     * Printed lines are logged at INFO, so the logger's level settings can filter them.
     */
    @Override
    public void print(String msg) {
        logger.info(msg);
    }
}
