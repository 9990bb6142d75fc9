/*
 * Writes the log of one service connect session to a file, appending with a timestamp prefix on
 * each line. Writing is line-buffered through an autoflushing PrintWriter, so each line is on disk
 * as soon as info returns. The EmptyLogger subclass uses the no-file constructor, so its writer is
 * null and both info and close do nothing.
 */
package com.tordenix.intellij.service.edas.registry;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The log file of a service connect session: each line is written with its time and flushed at
 * once. {@link EmptyLogger} writes nothing.
 */
public class EdasServiceConnectLogger implements Closeable {
    private final PrintWriter writer;

    /**
     * Leaves the writer null; info and close both check for null, so an instance built this way
     * never touches a file.
     */
    protected EdasServiceConnectLogger() {
        this.writer = null;
    }

    public EdasServiceConnectLogger(File file) throws IOException {
        // Missing parent folders are created first, so a path in a new folder can still be opened.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // Append mode keeps earlier sessions' lines, and autoflush with println pushes each line
        // out at once.
        this.writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8), true);
    }

    public EdasServiceConnectLogger(String path) throws IOException {
        this(new File(path));
    }

    public void info(String message) {
        if (writer != null) {
            // A new formatter per call means no SimpleDateFormat instance is shared between
            // threads; each line reads, for example, "2024-01-02 03:04:05.006 message".
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + message);
        }
    }

    @Override
    public void close() {
        if (writer != null) {
            writer.close();
        }
    }

    /** A logger that drops every line. */
    public static class EmptyLogger extends EdasServiceConnectLogger {
        /**
         * A single shared instance; the public field and getInstance both return it.
         */
        private static final EmptyLogger INSTANCE = new EmptyLogger();
        public static final EmptyLogger instance = INSTANCE;

        public static EmptyLogger getInstance() {
            return INSTANCE;
        }

        @Override
        public void info(String message) {
        }
    }
}
