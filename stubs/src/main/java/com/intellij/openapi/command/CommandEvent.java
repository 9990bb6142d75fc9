// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;

import java.util.EventObject;

public class CommandEvent extends EventObject {
    private final Runnable command;
    private final String name;
    private final Object groupId;
    private final Project project;

    public CommandEvent(CommandProcessor processor, Runnable command, String name, Object groupId, Project project) {
        super(processor);
        this.command = command;
        this.name = name;
        this.groupId = groupId;
        this.project = project;
    }

    public Runnable getCommand() {
        return command;
    }

    public String getCommandName() {
        return name;
    }

    public Object getCommandGroupId() {
        return groupId;
    }

    public Project getProject() {
        return project;
    }

    /** The document the command was started for; the stand-in's commands name none. */
    public com.intellij.openapi.editor.Document getDocument() {
        return null;
    }
}
