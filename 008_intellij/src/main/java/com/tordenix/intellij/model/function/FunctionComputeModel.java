package com.tordenix.intellij.model.function;

import com.tordenix.intellij.model.BaseDeployModel;
import com.tordenix.intellij.runner.function.extension.RuntimeGroup;

/**
 * A local run of a Function Compute function: the project holding its template, the service and
 * function, its runtime group, and whether it runs under the debugger on which port.
 */
public class FunctionComputeModel extends BaseDeployModel {
    private String projectPath;
    private String serviceName;
    private String functionName;
    private RuntimeGroup runtimeGroup;
    private boolean debug;
    private int debugPort;

    public String getProjectPath() {
        return projectPath;
    }

    public void setProjectPath(String projectPath) {
        this.projectPath = projectPath;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public RuntimeGroup getRuntimeGroup() {
        return runtimeGroup;
    }

    public void setRuntimeGroup(RuntimeGroup runtimeGroup) {
        this.runtimeGroup = runtimeGroup;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public int getDebugPort() {
        return debugPort;
    }

    public void setDebugPort(int debugPort) {
        this.debugPort = debugPort;
    }
}
