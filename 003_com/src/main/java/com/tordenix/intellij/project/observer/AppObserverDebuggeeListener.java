/*
 * Callback told which debuggee was chosen, receiving its DebuggeeDTO.
 */
package com.tordenix.intellij.project.observer;

import com.aliyun.ide.web.contract.dto.DebuggeeDTO;

public interface AppObserverDebuggeeListener {
    void debuggeeSelected(DebuggeeDTO apmApp);
}
