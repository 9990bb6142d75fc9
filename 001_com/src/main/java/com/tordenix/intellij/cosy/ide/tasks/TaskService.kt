package com.tordenix.intellij.cosy.ide.tasks

import com.tordenix.intellij.cosy.util.PluginUtil
import com.intellij.openapi.project.Project
import com.intellij.tasks.Task
import com.intellij.tasks.TaskManager

/**
 * Service for managing task integration with JetBrains Tasks plugin.
 * Provides access to available tasks.
 */
class TaskService(val project: Project) {

    companion object {
        /**
         * This is evaluated once per class load and shared by every project.
         */
        val pluginAvailable = PluginUtil.tasksSupported()
        fun getInstance(project: Project) : TaskService = project.getService(TaskService::class.java)
        /**
         * The project argument is ignored; the answer is the same for all projects.
         */
        fun isPluginAvailable(project: Project) : Boolean = pluginAvailable
    }

    /**
     * Checks if the task manager has any repositories configured.
     */
    fun isTasksAvailable(): Boolean {
        // A null repository list counts the same as an empty one.
        return !TaskManager.getManager(project).allRepositories.isNullOrEmpty()
    }

    /**
     * Gets all available tasks from cached issues.
     */
    fun getAvailableTasks(): List<Task> {
        val manager = TaskManager.getManager(project)
        // The list comes from the manager's cache, so tasks not yet fetched from a repository are
        // absent.
        return manager.cachedIssues
    }

    /**
     * Finds a task by its ID.
     */
    fun getTaskById(id: String): Task? {
        return TaskManager.getManager(project).cachedIssues.find { it.id == id }
    }
}
