// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.fc.model;

public class LogConfig {

    private String logStore;
    private String project;

    public String getLogStore() {
        return logStore;
    }

    public String getProject() {
        return project;
    }
}
