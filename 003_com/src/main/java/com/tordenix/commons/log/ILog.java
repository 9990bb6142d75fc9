package com.tordenix.commons.log;

import org.apache.logging.log4j.LogManager;

/**
 * The log a task writes its progress to: a console, a run window, the plugin log, or nothing.
 */
public interface ILog {
    /** Discards every line. */
    ILog EMPTY = new ILog() {
        @Override
        public void info(String msg) {
        }

        @Override
        public void debug(String msg) {
        }

        @Override
        public void warn(String msg) {
        }

        @Override
        public void error(String msg) {
        }

        @Override
        public void error(Exception e) {
        }

        @Override
        public void print(String msg) {
        }
    };

    /** Writes to the plugin's log4j log. */
    ILog LOG4J = new ILogLog4jAdapter(LogManager.getLogger(ILog.class));

    void info(String msg);

    void debug(String msg);

    void warn(String msg);

    void error(String msg);

    void error(Exception e);

    void print(String msg);
}
