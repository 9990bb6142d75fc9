/*
 * Holds a process record of port, user and command, built either from explicit values or by
 * parsing one space-separated text line. Parsing takes the user from field 0, the port from field
 * 1 and the command from field 7 onward. getShowMessage and getAllMessage build their display
 * strings on first call and cache them.
 */
package com.tordenix.intellij.model;

import java.util.Arrays;
import java.util.List;

public class Process {
    public Integer port;
    public String user;
    public String command;

    public String cwd;
    public String enrichCommand;

    private String showMessage;
    private String allMessage;

    public Process(Integer port, String user, String command) {
        this.port = port;
        this.user = user;
        this.command = command;

        this.enrichCommand = command;
        this.cwd = "~";
        this.showMessage = "";
        this.allMessage = "";
    }

    public Process(String msg) {
        // Runs of two or more spaces collapse to one before splitting; a leading space would still
        // add an empty first field and shift every column.
        List<String> splitMsg = Arrays.asList(msg.replaceAll(" {2,}", " ").split(" "));
        // Fewer than 7 fields gives port -1 with empty user and command; exactly 7 fields passes
        // but yields an empty command.
        if (splitMsg.size() < 7) {
            this.port = -1;
            this.user = "";
            this.command = "";
        } else {
            // Integer.valueOf throws NumberFormatException if field 1 is not a number.
            this.port = Integer.valueOf(splitMsg.get(1));
            this.user = splitMsg.get(0);
            StringBuilder stringBuilder = new StringBuilder();
            // Each field is followed by a space, so the command keeps a trailing space, e.g.
            // fields "java -jar a.jar" become "java -jar a.jar ".
            splitMsg.subList(7, splitMsg.size()).forEach(param -> stringBuilder.append(param).append(" "));
            this.command = stringBuilder.toString();
        }
        // This constructor never sets cwd, so it stays null here.
        this.enrichCommand = command;
        this.showMessage = "";
        this.allMessage = "";
    }

    public String getShowMessage() {
        // An empty string means not yet built; once built, later changes to user, port or command
        // are not reflected.
        if (showMessage.equals("")) {
            String showCommand = command;
            Integer maxLength = 40;
            // Commands over 40 characters keep the first 20 and the last 20 joined by "...", so a
            // 50-character command shows characters 0–19, "..." and 30–49.
            if (showCommand.length() > maxLength) {
                showCommand = showCommand.substring(0, maxLength / 2) + "..." + showCommand.substring(showCommand.length() - maxLength / 2);
            }
            showMessage = user + ' ' + port + ' ' + showCommand;
        }
        return showMessage;
    }

    public String getAllMessage() {
        if (allMessage.equals("")) {
            allMessage = user + ' ' + port + ' ' + command;
        }
        return allMessage;
    }

    public String getCommandType() {
        if (command == null) {
            return null;
        }
        // Returns the first word, or the whole command when it has no space, e.g. "java -jar
        // a.jar" gives "java".
        int idx = command.indexOf(" ");
        if (idx == -1) {
            idx = command.length();
        }
        return command.substring(0, idx);
    }

    public Integer getPort() {
        return port;
    }

    public String getUser() {
        return user;
    }

    public String getCommand() {
        return command;
    }

    public String getCwd() {
        return cwd;
    }

    public String getEnrichCommand() {
        return enrichCommand;
    }
}
