// Stand-in for the IDE's bundled Gradle plugin (org.jetbrains.plugins.gradle): only the members this project calls.
package org.jetbrains.plugins.gradle.service.task;

import com.intellij.openapi.util.Key;

/** Runs Gradle tasks. */
public final class GradleTaskManager {
    /** The init script a run of Gradle tasks is given, left on its execution settings. */
    public static final Key<String> INIT_SCRIPT_KEY = Key.create("INIT_SCRIPT_KEY");

    private GradleTaskManager() {
    }
}
