// Stand-in for the IDE's bundled Maven plugin (org.jetbrains.idea.maven): only the members this project calls.
package org.jetbrains.idea.maven.tasks;

import com.intellij.openapi.util.Key;

/** Provides the "run Maven goal" step before a run. */
public final class MavenBeforeRunTasksProvider {
    public static final Key<MavenBeforeRunTask> ID = Key.create("Maven.BeforeRunTask");

    private MavenBeforeRunTasksProvider() {
    }
}
