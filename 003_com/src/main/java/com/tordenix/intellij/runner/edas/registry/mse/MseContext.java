/*
 * Mutable holder for an agent's download URL, local home directory and jar path, passed between
 * the steps of a single patch run. The fields are volatile, so a value written on one thread is
 * visible to reads on any other thread.
 */
package com.tordenix.intellij.runner.edas.registry.mse;

/**
 *  Context of Mse agent, a temporary holder
 */
public class MseContext {

    //  http://agent.example/agent.zip
    private volatile String agentAddress;

    //  /home/user/.mse/agent/apm-cn-example
    private volatile String agentHome;

    //  /home/user/.mse/agent/apm-cn-example/ArmsAgent/arms-bootstrap-1.7.0-SNAPSHOT.jar
    private volatile String agentJarPath;

    public String getAgentAddress() {
        return agentAddress;
    }

    public void setAgentAddress(String agentAddress) {
        this.agentAddress = agentAddress;
    }

    public String getAgentHome() {
        return agentHome;
    }

    public void setAgentHome(String agentHome) {
        this.agentHome = agentHome;
    }

    public String getAgentJarPath() {
        return agentJarPath;
    }

    public void setAgentJarPath(String agentJarPath) {
        this.agentJarPath = agentJarPath;
    }
}
