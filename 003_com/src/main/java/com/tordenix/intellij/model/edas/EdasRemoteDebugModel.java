package com.tordenix.intellij.model.edas;

import com.tordenix.intellij.model.BaseDeployModel;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Where a remote debug session attaches: the debuggee's host and port, through a proxy profile.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class EdasRemoteDebugModel extends BaseDeployModel {
    private String host;
    private int port = 5005;
    private String proxyProfileId;
}
