package com.tordenix.intellij;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** The stand-in host's log as a test reads it: the messages logged from when it is opened until it is closed. */
public final class HostLog extends Handler implements AutoCloseable {
    public final List<String> messages = new CopyOnWriteArrayList<>();

    public static HostLog open() {
        HostLog log = new HostLog();
        Logger.getLogger("").addHandler(log);
        return log;
    }

    @Override
    public void publish(LogRecord record) {
        messages.add(String.valueOf(record.getMessage()));
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
        Logger.getLogger("").removeHandler(this);
    }
}
