package com.tordenix.intellij.model;

import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.commons.host.model.Host;
import com.tordenix.intellij.util.StringUtils;

/**
 * machine used for deploy, either an ecs instance or a host.
 */
public class Machine {

    /**
     * Which payload this machine contains.
     */
    public final MachineType type;

    /**
     * if type is ecs, this is the payload; otherwise null.
     */
    public final EcsInstance ecsInstance;

    /**
     * if type is host, this is the payload; otherwise null.
     */
    public final Host host;

    /**
     * Wraps an ECS instance; the host field stays null, so callers must branch on type before
     * reading a payload.
     */
    public Machine(EcsInstance ecsInstance) {
        this.ecsInstance = ecsInstance;
        this.host = null;
        this.type = MachineType.ECS;
    }

    /**
     * Wraps a host; the ecsInstance field stays null.
     */
    public Machine(Host host) {
        this.host = host;
        this.ecsInstance = null;
        this.type = MachineType.HOST;
    }

    /**
     * getter
     *
     * @return get ip string from machine
     */
    public String getIpString() {
        if (type == MachineType.HOST) {
            return host.getAddress();
        }
        String ip = ecsInstance.getPrivateIps();
        if (StringUtils.isNotBlank(ecsInstance.getPublicIps())) {
            ip += " / " + ecsInstance.getPublicIps();
        }
        return ip;
    }

    @Override
    public String toString() {
        // Checks the payload for null as well as the type, so a broken object prints a fallback
        // text instead of throwing.
        if (type == MachineType.ECS && ecsInstance != null) {
            return "ECS machine name " + ecsInstance.getInstanceName();
        }
        if (type == MachineType.HOST && host != null) {
            return "HOST machine address " + host.getAddress();
        }
        return "invalid machine object";
    }
}
