/*
 * A mutable holder for one function's template fields, filled through setters. Every field starts
 * null, and toString gives only the function name, so a list of these shows the names.
 */
package com.tordenix.commons.function;

/**
 * A function declared in a project's template.yml, with where its code and handler are.
 */
public class FunctionInfo {
    private String serviceName;
    private String functionName;
    /**
     * Kept as the runtime's plain template text rather than a Runtime value, so a runtime that
     * enum does not know still fits.
     */
    private String runtime;
    private String handler;
    private String codeUri;
    private String triggerType;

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

    public String getRuntime() {
        return runtime;
    }

    public void setRuntime(String runtime) {
        this.runtime = runtime;
    }

    public String getHandler() {
        return handler;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    public String getCodeUri() {
        return codeUri;
    }

    public void setCodeUri(String codeUri) {
        this.codeUri = codeUri;
    }

    /** The type of its first event (e.g. "HTTP"), or null. */
    public String getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    @Override
    public String toString() {
        // Returns null when no function name has been set.
        return functionName;
    }
}
