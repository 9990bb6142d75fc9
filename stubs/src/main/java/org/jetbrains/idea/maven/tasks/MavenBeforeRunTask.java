// Stand-in for the IDE's bundled Maven plugin (org.jetbrains.idea.maven): only the members this project calls.
package org.jetbrains.idea.maven.tasks;

import com.intellij.execution.BeforeRunTask;
import org.jdom.Element;

/** Runs a Maven goal of a pom before a run. */
public class MavenBeforeRunTask extends BeforeRunTask<MavenBeforeRunTask> {
    private String projectPath;
    private String goal;

    public MavenBeforeRunTask() {
        super(MavenBeforeRunTasksProvider.ID);
    }

    public String getProjectPath() {
        return projectPath;
    }

    public void setProjectPath(String projectPath) {
        this.projectPath = projectPath;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    @Override
    public void writeExternal(Element element) {
        if (projectPath != null) element.setAttribute("file", projectPath);
        if (goal != null) element.setAttribute("goal", goal);
    }

    @Override
    public void readExternal(Element element) {
        projectPath = element.getAttributeValue("file");
        goal = element.getAttributeValue("goal");
    }
}
