/*
 * Watches a JediTerm terminal's screen after a command is sent and runs a callback once the shell
 * prompt shows up again below it. Each model change calls modelChanged, which reads the visible
 * screen text. The first pass that finds the command on a line learns the text in front of it as
 * the prompt and remembers that whole line. Later passes look for that prompt after the remembered
 * line.
 */
package com.tordenix.intellij.cosy.tool.listener;

import com.intellij.openapi.diagnostic.Logger;
import com.jediterm.terminal.model.TerminalModelListener;
import com.jediterm.terminal.model.TerminalTextBuffer;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.plugins.terminal.ShellTerminalWidget;

public class RunInTerminalModelListener implements TerminalModelListener {

    private static final Logger log = Logger.getInstance(RunInTerminalModelListener.class);
    private static final String SPLIT_SIGNAL = "\n";

    private final ShellTerminalWidget widget;

    private final String command;

    private final Runnable callback;

    /**
     * The full screen line on which the command was first found. It is set together with myPrompt
     * and later matched exactly against the split screen lines.
     */
    private String commandLine;

    private String myPrompt;

    public RunInTerminalModelListener(ShellTerminalWidget widget, String command, Runnable callback) {
        this.widget = widget;
        this.command = command;
        this.callback = callback;
        log.debug("RunInTerminalModelListener command="+command);
    }

    @Override
    public void modelChanged() {
        try {
            // Without a widget, a non-blank command and a callback nothing can be detected, so the
            // change is ignored.
            if (widget == null || StringUtils.isBlank(command) || callback == null){
                return;
            }

            TerminalTextBuffer textBuffer = widget.getTerminalTextBuffer();
            if(textBuffer == null) {
                return;
            }
            String output = textBuffer.getScreenLines();
            // The prompt is learned only once. Until it is found, no completion check runs.
            if (StringUtils.isBlank(myPrompt)) {
                initMyPrompt(output);
            }


            if (StringUtils.isNotBlank(myPrompt)) {
                checkFinished(output);
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed so that the terminal's model notification is not
            // broken off.
            log.warn("RunInTerminalModelListener error",e);
        }
    }

    private void initMyPrompt(String output) {
        if (output != null && output.contains(command)) {
            String[] lines = output.split(SPLIT_SIGNAL);
            for (String line: lines) {
                // The command must start after column 0 and have non-blank text before it. For
                // example, the line "user@host:~$ ls -la" with command "ls -la" gives the prompt
                // "user@host:~$ ", while a line holding only "ls -la" is skipped.
                if (line.contains(command) && line.indexOf(command) > 0) {
                    int commandIndex = line.indexOf(command);
                    String linePrefix = line.substring(0, commandIndex);
                    if (StringUtils.isNotBlank(linePrefix)) {
                        commandLine = line;
                        myPrompt = linePrefix;
                        log.debug("RunInTerminalModelListener command="+command+" & myPrompt: "+myPrompt);
                        return;
                    }
                }
            }
        }
    }

    private void checkFinished(String output) {
        if (output == null || StringUtils.isBlank(myPrompt)) {
            return;
        }

        boolean isCommandCompleted = false;
        if (output.contains(commandLine)) {
            String[] lines = output.split(SPLIT_SIGNAL);
            List<String> lineList = Arrays.asList(lines);
            // indexOf needs an exact line match. If the substring test passed but no split line
            // equals commandLine, the index is -1 and nothing is reported.
            int commandLineIndex = lineList.indexOf(commandLine);
            if (commandLineIndex >= 0 && lineList.size() > commandLineIndex + 1) {
                for (int i = commandLineIndex + 1; i < lineList.size(); i++) {
                    if (lineList.get(i).contains(myPrompt)) {
                        isCommandCompleted = true;
                        log.debug("RunInTerminalModelListener checkFinished: output=" + output + "&command=" + command);
                        break;
                    }
                }
            }
        } else if (output.contains(myPrompt)) {
            isCommandCompleted = true;
            log.debug("RunInTerminalModelListener checkFinished: "+output);
        }

        if (isCommandCompleted) {
            callback.run();
        }
    }

}
