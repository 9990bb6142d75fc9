/*
 * Puts an EcsInstance or a Host behind one type, with type telling which of the two fields is set.
 * The EcsInstance and Host constructors set type to ECS or HOST and leave the other field null.
 * The copy constructor copies all four fields. The no-argument constructor leaves everything null,
 * which toString reports as an invalid machine. hostSettings is the only non-final field and
 * starts null unless it is copied.
 */
package com.tordenix.intellij.model;

import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.intellij.util.StringUtils;

/**
 * used to present EcsInstance and Host uniformly
 */
public class Machine {
    public final EcsInstance ecsInstance;
    public final Host host;
    public final MachineType type;

    public HostSettings hostSettings;

    public Machine() {
        this.ecsInstance = null;
        this.host = null;
        this.type = null;
        hostSettings = null;
    }

    public Machine(Machine machine) {
        this.ecsInstance = machine.ecsInstance;
        this.host = machine.host;
        this.type = machine.type;
        this.hostSettings = machine.hostSettings;
    }

    public Machine(EcsInstance ecsInstance) {
        this.ecsInstance = ecsInstance;
        this.host = null;
        this.type = MachineType.ECS;
        hostSettings = null;
    }

    public Machine(Host host) {
        this.host = host;
        this.ecsInstance = null;
        this.type = MachineType.HOST;
        hostSettings = null;
    }

    /**
     * Expects type to be HOST or ECS with the matching field set; anything not HOST is read
     * through ecsInstance.
     */
    public String getIpString() {
        if (type == MachineType.HOST)
            return host.getAddress();
        String ip = ecsInstance.getPrivateIps();
        // Gives the private IPs alone, or "priv / pub" when the public IPs are not blank.
        if (StringUtils.isNotBlank(ecsInstance.getPublicIps()))
            ip += " / " + ecsInstance.getPublicIps();
        return ip;
    }

    @Override
    public String toString() {
        // Checks both the type and the matching field, so a null field falls through to the
        // invalid text instead of failing.
        if (type == MachineType.ECS && ecsInstance != null) {
            return "ECS machine name " + ecsInstance.getInstanceName();
        } else if (type == MachineType.HOST && host != null) {
            return "HOST machine address " + host.getAddress();
        } else {
            return "invalid machine object";
        }
    }

    public EcsInstance getEcsInstance() {
        return ecsInstance;
    }

    public Host getHost() {
        return host;
    }

    public MachineType getType() {
        return type;
    }

    public HostSettings getHostSettings() {
        return hostSettings;
    }
}
