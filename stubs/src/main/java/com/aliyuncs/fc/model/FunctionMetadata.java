// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.fc.model;

public class FunctionMetadata {

    private String description;
    private String functionName;
    private String handler;
    private Integer memorySize;
    private String runtime;
    private Integer timeout;

    public String getDescription() {
        return description;
    }

    public String getFunctionName() {
        return functionName;
    }

    public String getHandler() {
        return handler;
    }

    public Integer getMemorySize() {
        return memorySize;
    }

    public String getRuntime() {
        return runtime;
    }

    public Integer getTimeout() {
        return timeout;
    }
}
