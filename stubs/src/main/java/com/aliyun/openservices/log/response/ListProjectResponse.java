// Stand-in for the log service SDK (com.aliyun.openservices.log): only the members this project calls; does no cloud work.
package com.aliyun.openservices.log.response;

import com.aliyun.openservices.log.common.Project;

import java.util.ArrayList;
import java.util.List;

/** The projects of an account. */
public class ListProjectResponse {

    private final List<Project> projects = new ArrayList<>();

    public List<Project> getProjects() {
        return projects;
    }
}
