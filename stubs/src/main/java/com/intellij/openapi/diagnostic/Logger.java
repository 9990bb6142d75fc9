// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.diagnostic;

import java.util.logging.Level;

/** Writes to java.util.logging under the given category: the host's log. */
public class Logger {
    private final java.util.logging.Logger delegate;

    protected Logger(String category) {
        delegate = java.util.logging.Logger.getLogger(category);
    }

    public static Logger getInstance(String category) {
        return new Logger(category);
    }

    public static Logger getInstance(Class<?> cl) {
        return new Logger("#" + cl.getName());
    }

    public boolean isDebugEnabled() {
        return delegate.isLoggable(Level.FINE);
    }

    public boolean isTraceEnabled() {
        return delegate.isLoggable(Level.FINER);
    }

    public void trace(String message) {
        delegate.finer(message);
    }

    public void debug(String message) {
        delegate.fine(message);
    }

    public void debug(Throwable t) {
        delegate.log(Level.FINE, "", t);
    }

    public void debug(String message, Throwable t) {
        delegate.log(Level.FINE, message, t);
    }

    public void debug(String message, Object... details) {
        if (isDebugEnabled()) delegate.fine(message + join(details));
    }

    public void info(String message) {
        delegate.info(message);
    }

    public void info(Throwable t) {
        delegate.log(Level.INFO, String.valueOf(t.getMessage()), t);
    }

    public void info(String message, Throwable t) {
        delegate.log(Level.INFO, message, t);
    }

    public void warn(String message) {
        delegate.warning(message);
    }

    public void warn(Throwable t) {
        delegate.log(Level.WARNING, String.valueOf(t.getMessage()), t);
    }

    public void warn(String message, Throwable t) {
        delegate.log(Level.WARNING, message, t);
    }

    /**
     * In this stub a logged error only writes a SEVERE record. In the platform, a logged error
     * also reaches the IDE's error reporting and its ErrorReportSubmitter.
     */
    public void error(String message) {
        delegate.severe(message);
    }

    public void error(Throwable t) {
        delegate.log(Level.SEVERE, String.valueOf(t.getMessage()), t);
    }

    public void error(String message, Throwable t) {
        delegate.log(Level.SEVERE, message, t);
    }

    public void error(String message, String... details) {
        delegate.severe(message + join(details));
    }

    public void error(String message, Throwable t, String... details) {
        delegate.log(Level.SEVERE, message + join(details), t);
    }

    private static String join(Object[] details) {
        StringBuilder sb = new StringBuilder();
        for (Object d : details) sb.append(' ').append(d);
        return sb.toString();
    }
}
