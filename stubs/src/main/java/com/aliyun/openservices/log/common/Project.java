// Stand-in for the log service SDK (com.aliyun.openservices.log): only the members this project calls; does no cloud work.
package com.aliyun.openservices.log.common;

/** A log project. */
public class Project {

    private final String projectName;
    private final String description;

    public Project(String projectName, String description) {
        this.projectName = projectName;
        this.description = description;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getDescription() {
        return description;
    }
}
