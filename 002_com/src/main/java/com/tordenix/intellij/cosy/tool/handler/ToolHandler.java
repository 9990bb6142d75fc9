/*
 * Base class for tool call handlers: each subclass implements handle for one tool and uses the
 * package helpers here to read typed values from the request's parameter map. The helpers throw
 * RuntimeException for unusable input, so a caller either catches it or lets it escape from
 * handle.
 */
package com.tordenix.intellij.cosy.tool.handler;

import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeRequest;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeResponse;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 工具调用处理器
 *
 */
public abstract class ToolHandler {
    /**
     * 240000 is the same number as the terminal handler's 240 * 1000 millisecond wait.
     */
    static final int TOOL_INVOKE_TIME_OUT = 240000;

    static final int TOOL_INVOKE_SLEEP_TIME = 300;

    /**
     * Throws RuntimeException for a null map, a missing or null value, or a blank string, with a
     * message naming the parameter. A non-String value fails with ClassCastException instead.
     */
    String getStringParamValue(ToolInvokeRequest request, String paramName) {
        Map<String, Object> params = request.getParameters();
        if (params == null) {
            throw new RuntimeException("params is null");
        }
        if (params.get(paramName) == null) {
            throw new RuntimeException(paramName + " is null");
        }
        String value = (String) params.get(paramName);
        if (StringUtils.isBlank(value)) {
            throw new RuntimeException(paramName + "'s value is null");
        }
        return value;
    }

    /**
     * Unlike the string helper, a missing key is not an error and returns null. A key mapped to
     * null also returns null, and a non-Boolean value throws ClassCastException.
     */
    Boolean getBooleanParamValue(ToolInvokeRequest request, String paramName) {
        Map<String, Object> params = request.getParameters();
        if (params == null) {
            throw new RuntimeException("params is null");
        }
        if(params.containsKey(paramName)){
            return (Boolean) params.get(paramName);
        }
        return null;
    }

    /**
     * A missing or null entry throws. Any other value is returned as a List without checking its
     * element types.
     */
    List<String> getStringArrayParamValue(ToolInvokeRequest request, String paramName) {
        Map<String, Object> params = request.getParameters();
        if (params == null) {
            throw new RuntimeException("params is null");
        }
        if (params.get(paramName) == null) {
            throw new RuntimeException(paramName + " is null");
        }
        return (List<String>) params.getOrDefault(paramName,new ArrayList<String>());
    }

    public abstract ToolInvokeResponse handle(Project project, ToolInvokeRequest request);

    /**
     * Returns null when filePath is absent, but a present blank value still throws through
     * getStringParamValue.
     */
    protected String getRequestFilePath(ToolInvokeRequest request){
        if(request.getParameters() != null && request.getParameters().containsKey("filePath")){
            return getStringParamValue(request, "filePath");
        }
        return null;
    }

    /**
     * Same rule for the snake-case key file_path, which SaveFileToolHandler reads.
     */
    protected String getRequestFilePathWithUnderLine(ToolInvokeRequest request){
        if(request.getParameters() != null && request.getParameters().containsKey("file_path")){
            return getStringParamValue(request, "file_path");
        }
        return null;
    }
}
