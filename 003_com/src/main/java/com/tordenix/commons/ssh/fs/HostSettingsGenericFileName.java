package com.tordenix.commons.ssh.fs;

import com.tordenix.commons.ssh.HostSettings;

import org.apache.commons.vfs2.provider.GenericFileName;

/**
 * The root name of a host's SFTP file system, carrying the settings it was reached with.
 */
public class HostSettingsGenericFileName extends GenericFileName {
    private final HostSettings hostSettings;

    public HostSettingsGenericFileName(HostSettings hostSettings, GenericFileName name) {
        super(name.getScheme(), name.getHostName(), name.getPort(), name.getDefaultPort(), name.getUserName(),
                name.getPassword(), name.getPath(), name.getType());
        this.hostSettings = hostSettings;
    }

    public HostSettings getHostSettings() {
        return hostSettings;
    }
}
