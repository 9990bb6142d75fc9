/*
 * Appends timestamped lines to a log file. A logger gets its writer either from the path
 * constructor or from setLogFile; both create the file if needed and open it in append mode. info
 * and close need that writer, so the no-argument constructor must be followed by setLogFile.
 * EmptyLogger discards every call and is shared through its static instance.
 */
package com.tordenix.intellij.service.edas.service.connect;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EdasServiceConnectLogger {
    private File logFile;
    private BufferedWriter writer;
    private SimpleDateFormat simpleDateFormat;

    public EdasServiceConnectLogger(String file) throws IOException {
        this.simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.logFile = new File(file);
        EdasServiceConnectUtils.touch(logFile);
        writer = new BufferedWriter(new FileWriter(logFile, true));
    }

    public EdasServiceConnectLogger() {
        this.simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    public void setLogFile(String file) throws IOException {
        this.logFile = new File(file);
        EdasServiceConnectUtils.touch(logFile);
        writer = new BufferedWriter(new FileWriter(logFile, true));
    }


    public void info(String msg) {
        try {
            String date = simpleDateFormat.format(new Date());
            // Each entry is the date, a space, the message and the line separator. It is flushed
            // at once, so it reaches disk even if close never runs; write failures are printed,
            // not thrown.
            writer.write(date + " " + msg + EdasServiceConnectUtils.getLineSeperator());
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static class EmptyLogger extends EdasServiceConnectLogger {
        public static EmptyLogger instance = new EmptyLogger();

        @Override
        public void setLogFile(String file) throws IOException {
        }

        @Override
        public void info(String msg) {
        }

        @Override
        public void close() {
        }
    }
}
