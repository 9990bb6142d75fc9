// Stand-in for the log service SDK (com.aliyun.openservices.log): only the members this project calls; does no cloud work.
package com.aliyun.openservices.log.common;

/** A log project. */
public class Project {

    private String projectName;

    public String getProjectName() {
        return projectName;
    }
}
