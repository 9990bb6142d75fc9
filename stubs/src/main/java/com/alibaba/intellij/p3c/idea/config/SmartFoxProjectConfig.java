// Stand-in for the coding guidelines plugin (com.alibaba.intellij): only the members this project calls.
package com.alibaba.intellij.p3c.idea.config;

/** A project's guidelines setting: whether its guideline inspections are closed. */
public class SmartFoxProjectConfig {

    private boolean projectInspectionClosed;

    public boolean getProjectInspectionClosed() {
        return projectInspectionClosed;
    }

    public void setProjectInspectionClosed(boolean projectInspectionClosed) {
        this.projectInspectionClosed = projectInspectionClosed;
    }
}
