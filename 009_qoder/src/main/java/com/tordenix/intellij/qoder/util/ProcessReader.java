package com.tordenix.intellij.qoder.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Drains a process's standard output on its own thread and keeps it for the log.
 */
public class ProcessReader extends Thread {
    private final Process process;

    private final StringBuffer output = new StringBuffer();

    public ProcessReader(Process process) {
        this.process = process;
        setDaemon(true);
    }

    @Override
    public void run() {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while (!isInterrupted() && (line = reader.readLine()) != null) {
                output.append(line).append('\n');
            }
        } catch (IOException e) {
            // The stream closes when the process ends or is destroyed.
        }
    }

    public String getOutput() {
        return output.toString();
    }
}
