package com.tordenix.intellij.qoder.tool.listener;

import com.intellij.openapi.diagnostic.Logger;
import com.jediterm.terminal.model.TerminalModelListener;
import com.jediterm.terminal.model.TerminalTextBuffer;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.plugins.terminal.ShellTerminalWidget;

/**
 * Listener for monitoring terminal model changes to detect command completion. This class monitors
 * terminal output to determine when a command has finished execution.
 */
public class RunInTerminalModelListener implements TerminalModelListener {

    private static final Logger log = Logger.getInstance(RunInTerminalModelListener.class);
    private static final String SPLIT_SIGNAL = "\n";

    private final ShellTerminalWidget widget;
    private final String command;
    private final Runnable callback;
    private String commandLine;
    private String myPrompt;

    public RunInTerminalModelListener(ShellTerminalWidget widget, String command, Runnable callback) {
        this.widget = widget;
        this.command = command;
        this.callback = callback;
        log.debug("RunInTerminalModelListener command=" + command);
    }

    @Override
    public void modelChanged() {
        try {
            if (widget != null && !StringUtils.isBlank(command) && callback != null) {
                TerminalTextBuffer textBuffer = widget.getTerminalTextBuffer();
                if (textBuffer == null) {
                    return;
                }

                // The whole visible screen is re-read on every change, so detection works on
                // screen text, not on a stream of output.
                String output = textBuffer.getScreenLines();
                // The prompt is learned once, from the first screen where the echoed command
                // appears with non-blank text before it.
                if (StringUtils.isBlank(myPrompt)) {
                    initMyPrompt(output);
                }

                // No callback can fire until a prompt has been learned; a command echoed at column
                // zero never yields one.
                if (StringUtils.isNotBlank(myPrompt)) {
                    checkFinished(output);
                }
            }
        } catch (Exception ex) {
            log.warn("RunInTerminalModelListener error", ex);
        }
    }

    /**
     * Initializes the terminal prompt by analyzing the current terminal output.
     *
     * @param output The current terminal screen output
     */
    private void initMyPrompt(String output) {
        if (output == null || !output.contains(command)) {
            return;
        }

        String[] lines = output.split(SPLIT_SIGNAL);
        for (String line : lines) {
            // indexOf must be above zero so there is a prefix; a line starting with the command is
            // skipped.
            if (line.contains(command) && line.indexOf(command) > 0) {
                int commandIndex = line.indexOf(command);
                String linePrefix = line.substring(0, commandIndex);
                if (StringUtils.isNotBlank(linePrefix)) {
                    // The whole echoed line is kept so later screens can find exactly this line
                    // again by equality.
                    commandLine = line;
                    myPrompt = linePrefix;
                    log.debug("RunInTerminalModelListener command=" + command + " & myPrompt: " + myPrompt);
                    return;
                }
            }
        }
    }

    /**
     * Checks if the command has finished execution by looking for the prompt after the command line.
     *
     * @param output The current terminal screen output
     */
    private void checkFinished(String output) {
        if (output == null || StringUtils.isBlank(myPrompt)) {
            return;
        }

        boolean isCommandCompleted = false;

        // Substring check first, then an exact line match below; a line that only contains
        // commandLine gives index -1 and no completion.
        if (output.contains(commandLine)) {
            // Look for the prompt on any line after the command line
            String[] lines = output.split(SPLIT_SIGNAL);
            List<String> lineList = Arrays.asList(lines);
            int commandLineIndex = lineList.indexOf(commandLine);

            // Only lines after the command line count, so the prompt on the command line itself
            // never signals completion.
            if (commandLineIndex >= 0 && lineList.size() > commandLineIndex + 1) {
                for (int i = commandLineIndex + 1; i < lineList.size(); i++) {
                    // Any later line containing the prompt prefix counts, including a later echo
                    // of the same prompt.
                    if (lineList.get(i).contains(myPrompt)) {
                        isCommandCompleted = true;
                        log.debug("RunInTerminalModelListener checkFinished: output=" + output + "&command="
                                + command);
                        break;
                    }
                }
            }
        } else {
            // Command line scrolled away: the prompt appearing is enough
            if (output.contains(myPrompt)) {
                isCommandCompleted = true;
                log.debug("RunInTerminalModelListener checkFinished: " + output);
            }
        }

        // The callback may run on each later model change as long as the prompt stays visible;
        // callers must tolerate repeat calls.
        if (isCommandCompleted) {
            // Execute callback if command execution is detected as finished
            callback.run();
        }
    }
}
