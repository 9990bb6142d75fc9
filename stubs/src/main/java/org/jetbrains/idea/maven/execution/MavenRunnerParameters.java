// Stand-in for the IDE's bundled Maven plugin (org.jetbrains.idea.maven): only the members this project calls.
package org.jetbrains.idea.maven.execution;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** What a Maven run runs: the goals of a pom in a folder. */
public class MavenRunnerParameters {
    private final boolean pomExecution;
    private final String workingDirPath;
    private final String pomFileName;
    private final List<String> goals;

    public MavenRunnerParameters(boolean isPomExecution, String workingDirPath, String pomFileName, List<String> goals,
                                 Collection<String> explicitEnabledProfiles, Map<String, Boolean> profilesMap) {
        this.pomExecution = isPomExecution;
        this.workingDirPath = workingDirPath;
        this.pomFileName = pomFileName;
        this.goals = goals == null ? new ArrayList<>() : new ArrayList<>(goals);
    }

    public boolean isPomExecution() {
        return pomExecution;
    }

    public String getWorkingDirPath() {
        return workingDirPath;
    }

    public String getPomFileName() {
        return pomFileName;
    }

    public List<String> getGoals() {
        return goals;
    }
}
