// Stand-in for the IDE Tasks plugin (IntelliJ Platform API): only the members this project calls.
package com.intellij.tasks;

/** An issue or local task of a tracker. */
public abstract class Task {
    public abstract String getId();

    public abstract String getSummary();

    public abstract String getDescription();

    public abstract Comment[] getComments();

    public abstract boolean isIssue();
}
