/*
 * Buffers a process's console output and, when the process terminates, cleans it and sends it to
 * SLS as one log entry. onTextAvailable appends each chunk until the buffer reaches the size cap.
 * processTerminated then collapses carriage-return redraws for RunProcessHandler output, drops
 * lines containing "[IJ" for handlers whose class name contains "maven", and builds a
 * LogContentModel with the current time, the configured custom content and the project name before
 * handing it to SlsUtils.putLog.
 */
package com.tordenix.intellij.service.sls;

import com.tordenix.intellij.model.sls.LogContentModel;
import com.tordenix.intellij.model.sls.SlsModel;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.util.SlsUtils;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.util.Key;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class SlsProcessListener extends ProcessAdapter {

    private static Logger logger = LogManager.getLogger(SlsProcessListener.class);

    /**
     * Cap in characters; the check runs before appending, so a chunk arriving just below the cap
     * is kept whole and the buffer can end somewhat above it.
     */
    private static final long MAX_SIZE = 999999L;
    private StringBuilder sb = new StringBuilder();

    private final SlsModel slsModel;
    private final String projectName;
    private ProcessHandler processHandler;

    public SlsProcessListener(SlsModel slsModel, String projectName, ProcessHandler processHandler) {
        this.slsModel = slsModel;
        this.projectName = projectName;
        this.processHandler = processHandler;
    }

    @Override
    public void processTerminated(@NotNull ProcessEvent event) {
        String raw = sb.toString();

        if (processHandler instanceof RunProcessHandler) {
            int firstR = raw.indexOf('\r');
            int lastR = raw.lastIndexOf('\r');
            // keep the text before the first carriage return and from the last one on
            if (firstR >= 0) {
                // Example: "a\rb\rc" gives firstR 1 and lastR 3, so the result is "a\n\rc"; the
                // kept tail starts with the last carriage return itself.
                raw = raw.substring(0, firstR) + "\n" + raw.substring(lastR);
            }
        }

        boolean isMaven = processHandler.getClass().toString().toLowerCase().contains("maven");

        String output = Arrays.stream(raw.split("\n")).filter(s -> {
            if (isMaven) {
                return !s.contains("[IJ");
            }
            return true;
        }).collect(Collectors.joining("\n"));

        LogContentModel logContentModel = new LogContentModel();
        // The time of termination in epoch milliseconds, stored as a decimal string.
        logContentModel.setCreateTime(String.valueOf(System.currentTimeMillis()));
        logContentModel.setCustomization(slsModel.getCustomContent());
        logContentModel.setLogContent(output);
        logContentModel.setProjectName(projectName);

        try {
            SlsUtils.putLog(logContentModel);
        } catch (Exception ex) {
            // Upload failures are swallowed here and only logged at debug level, so they do not
            // propagate out of the process event.
            logger.debug("upload log error", ex);
        }
    }

    @Override
    public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        String text = event.getText();
        if (sb.length() < MAX_SIZE) {
            sb.append(text);
        }
    }
}
