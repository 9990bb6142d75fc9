// Stand-in for the IDE's bundled Gradle plugin (org.jetbrains.plugins.gradle): only the members this project calls.
package org.jetbrains.plugins.gradle.settings;

import com.intellij.openapi.util.UserDataHolderBase;

import java.util.HashMap;
import java.util.Map;

/** How a Gradle task runs; extensions may leave data on it (such as an init script). */
public class GradleExecutionSettings extends UserDataHolderBase {
    private final Map<String, String> env = new HashMap<>();

    public GradleExecutionSettings withEnvironmentVariables(Map<String, String> envs) {
        if (envs != null) {
            env.putAll(envs);
        }
        return this;
    }
}
