// Stand-in for the IDE's external build system support (com.intellij.openapi.externalSystem): only the members this project calls.
package com.intellij.openapi.externalSystem.model.task;

/** Told the output and end of a build system task. */
public interface ExternalSystemTaskNotificationListener {
    default void onTaskOutput(ExternalSystemTaskId id, String text, boolean stdOut) {
    }

    default void onEnd(ExternalSystemTaskId id) {
    }
}
