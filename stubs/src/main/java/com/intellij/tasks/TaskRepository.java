// Stand-in for the IDE Tasks plugin (IntelliJ Platform API): only the members this project calls.
package com.intellij.tasks;

/** A configured issue tracker. */
public abstract class TaskRepository {
}
