/*
 * Callbacks for batches of breakpoints from the server: records received, and breakpoints that
 * could not be set. Both default to doing nothing.
 */
package com.tordenix.intellij.project.observer;

import com.aliyun.ide.web.contract.dto.BreakpointDTO;

import java.util.List;

public interface ObserverServerListener {
    default void onServerRecordsReceived(List<BreakpointDTO> breakpoints){}
    default void onBreakpointSetError(List<BreakpointDTO> breakpoints) {}
}
