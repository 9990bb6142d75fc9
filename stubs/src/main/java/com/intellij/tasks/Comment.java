// Stand-in for the IDE Tasks plugin (IntelliJ Platform API): only the members this project calls.
package com.intellij.tasks;

/** A comment of an issue. */
public abstract class Comment {
    public abstract String getText();
}
