// Stand-in for the IDE Tasks plugin (IntelliJ Platform API): only the members this project calls.
package com.intellij.tasks;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** The project's trackers and the issues cached from them; a project opened by the stand-in host has none. */
public class TaskManager {
    private static final Map<Project, TaskManager> MANAGERS = new WeakHashMap<>();
    private final List<TaskRepository> repositories = new ArrayList<>();
    private final List<Task> cachedIssues = new ArrayList<>();

    public static synchronized TaskManager getManager(Project project) {
        return MANAGERS.computeIfAbsent(project, p -> new TaskManager());
    }

    public TaskRepository[] getAllRepositories() {
        return repositories.toArray(new TaskRepository[0]);
    }

    public List<Task> getCachedIssues() {
        return cachedIssues;
    }
}
