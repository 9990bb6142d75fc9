// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.configurations;

public class RemoteConnection {
    private final boolean useSockets;
    private String hostName;
    private String address;
    private final boolean serverMode;

    public RemoteConnection(boolean useSockets, String hostName, String address, boolean serverMode) {
        this.useSockets = useSockets;
        this.hostName = hostName;
        this.address = address;
        this.serverMode = serverMode;
    }

    public boolean isUseSockets() {
        return useSockets;
    }

    public boolean isServerMode() {
        return serverMode;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getApplicationAddress() {
        return address;
    }

    public void setApplicationAddress(String address) {
        this.address = address;
    }
}
