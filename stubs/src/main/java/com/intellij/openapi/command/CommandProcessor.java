// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.command;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

/** Runs a command at once, telling CommandListener before and after; the current command is the one running. */
public class CommandProcessor {
    private static final CommandProcessor INSTANCE = new CommandProcessor();
    private volatile Runnable current;
    private volatile String currentName;

    public static CommandProcessor getInstance() {
        return INSTANCE;
    }

    public void executeCommand(Project project, Runnable command, String name, Object groupId) {
        CommandEvent event = new CommandEvent(this, command, name, groupId, project);
        CommandListener publisher = ApplicationManager.getApplication().getMessageBus().syncPublisher(CommandListener.TOPIC);
        publisher.commandStarted(event);
        Runnable outer = current;
        String outerName = currentName;
        current = command;
        currentName = name;
        try {
            command.run();
        } finally {
            current = outer;
            currentName = outerName;
            publisher.commandFinished(event);
        }
    }

    public Runnable getCurrentCommand() {
        return current;
    }

    public String getCurrentCommandName() {
        return currentName;
    }
}
