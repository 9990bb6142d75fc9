/*
 * Builds PowerShell command strings for copying, creating, deleting and moving files and folders,
 * testing a path, reading the shell's default encoding and downloading a URL to a file. Each
 * builder returns its text through log, which writes it to the shared logger and hands it back
 * unchanged. Every path and URL goes through quote before it is joined in. createSubDir builds its
 * commands by calling createDir once per directory.
 */
package com.tordenix.commons.command.windows.powershell.factory;

import com.tordenix.commons.command.windows.CommandFactory;
import com.tordenix.commons.log.ILog;

import java.util.ArrayList;
import java.util.List;

/**
 * The file commands of PowerShell; each command it builds is logged at debug level.
 */
public class PowerShellCommandFactory implements CommandFactory {
    private final ILog logger;

    public PowerShellCommandFactory(ILog logger) {
        // A null logger becomes ILog.EMPTY, so log can always call debug without a null check.
        this.logger = logger == null ? ILog.EMPTY : logger;
    }

    /**
     * Returns its argument so that a builder can log and return its command in one expression.
     */
    private String log(String command) {
        logger.debug("powershell command: " + command);
        return command;
    }

    private static String quote(String s) {
        // Inside a single-quoted PowerShell string a quote is written by doubling it, and $ and
        // backticks stay literal; for example O'Brien becomes 'O''Brien'.
        return "'" + s.replace("'", "''") + "'";
    }

    @Override
    public CopyCommand copyCommand() {
        return new CopyCommand() {
            @Override
            public String copyFile(String source, String target) {
                return log("Copy-Item -Path " + quote(source) + " -Destination " + quote(target) + " -Force");
            }

            @Override
            public String copyRecurse(String source, String target) {
                return log("Copy-Item -Path " + quote(source) + " -Destination " + quote(target) + " -Recurse -Force");
            }
        };
    }

    @Override
    public CreateCommand createCommand() {
        return new CreateCommand() {
            @Override
            public String createDir(String path) {
                // -Force lets the command succeed when the directory already exists, and Out-Null
                // discards the item New-Item would print.
                return log("New-Item -ItemType Directory -Force -Path " + quote(path) + " | Out-Null");
            }

            @Override
            public List<String> createSubDir(String root, List<String> directories) {
                List<String> commands = new ArrayList<>();
                for (String dir : directories) {
                    // A backslash is added only when the root lacks a trailing separator: "C:\app"
                    // and "logs" give "C:\app\logs", and "C:\app\" gives the same. An empty
                    // directory list returns an empty list.
                    String sep = root.endsWith("\\") || root.endsWith("/") ? "" : "\\";
                    commands.add(createDir(root + sep + dir));
                }
                return commands;
            }
        };
    }

    @Override
    public DeleteCommand deleteCommand() {
        return new DeleteCommand() {
            @Override
            public String removeFile(String path) {
                return log("Remove-Item -Path " + quote(path) + " -Force");
            }

            @Override
            public String removeDir(String path) {
                return log("Remove-Item -Path " + quote(path) + " -Recurse -Force");
            }
        };
    }

    @Override
    public MoveCommand moveCommand() {
        return (source, target) -> log("Move-Item -Path " + quote(source) + " -Destination " + quote(target) + " -Force");
    }

    @Override
    public SelectCommand selectCommand() {
        return new SelectCommand() {
            @Override
            public String shellDefaultEncoding() {
                // Prints the web name of the .NET default encoding of the shell that runs it.
                return log("[System.Text.Encoding]::Default.WebName");
            }

            @Override
            public String testPath(String path) {
                // Test-Path prints True or False.
                return log("Test-Path -Path " + quote(path));
            }
        };
    }

    @Override
    public WebRequestCommand webRequestCommand() {
        return (url, target) -> log("Invoke-WebRequest -Uri " + quote(url) + " -OutFile " + quote(target));
    }
}
