/*
 * Per-session state for one debuggee: the open project, the debuggee id, a remote server URL fixed
 * in the constructor, and a map of server breakpoints keyed by breakpoint id.
 */
package com.tordenix.intellij.project.observer.model;

import com.aliyun.ide.web.contract.dto.BreakpointDTO;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ET 性能诊断状态实例
 *
 */
public class AppObserverInstanceState {
    /**
     * 打开的项目
     */
    private Project project;
    /**
     * 服务端断点映射表
     * <key, value>: <断点id，断点实例>
     */
    private Map<String, BreakpointDTO> serverBreakpointMap;

    /**
     * debuggee id
     */
    private String debuggeeId;

    /**
     * 远程服务的地址
     */
    private String remoteServerUrl;

    public AppObserverInstanceState(Project project, String debuggeeId) {
        this.project = project;
        this.debuggeeId = debuggeeId;
        this.remoteServerUrl = "http://localhost:1813";
        // ConcurrentHashMap lets several threads read and update breakpoints at once but rejects
        // null keys and values; getServerBreakpointMap hands out this live map, so callers' puts
        // and removes change this state directly.
        this.serverBreakpointMap = new ConcurrentHashMap<>();
    }

    public Project getProject() {
        return project;
    }

    public Map<String, BreakpointDTO> getServerBreakpointMap() {
        return serverBreakpointMap;
    }


    public String getDebuggeeId() {
        return debuggeeId;
    }

    public String getRemoteServerUrl() {
        return remoteServerUrl;
    }
}
