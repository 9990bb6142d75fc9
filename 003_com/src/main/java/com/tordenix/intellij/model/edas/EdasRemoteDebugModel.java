package com.tordenix.intellij.model.edas;

import lombok.Data;

/**
 * Where a remote debug session attaches: the debuggee's host and port, through a proxy profile.
 */
@Data
public class EdasRemoteDebugModel {
    private String host;
    private int port = 5005;
    private String proxyProfileId;
}
