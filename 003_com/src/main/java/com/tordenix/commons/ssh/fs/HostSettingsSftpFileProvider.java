/*
 * Lets a VFS manager build SFTP file systems for one host whose root names carry that host's
 * settings, so holders of its file objects can read the settings back from the root name.
 */
package com.tordenix.commons.ssh.fs;

import com.tordenix.commons.ssh.HostSettings;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.GenericFileName;
import org.apache.commons.vfs2.provider.sftp.SftpFileProvider;

/**
 * The SFTP provider of one host: its file systems' root names carry the host's settings.
 */
public class HostSettingsSftpFileProvider extends SftpFileProvider {
    private final HostSettings hostSettings;

    public HostSettingsSftpFileProvider(HostSettings hostSettings) {
        this.hostSettings = hostSettings;
    }

    @Override
    protected FileSystem doCreateFileSystem(FileName name, FileSystemOptions options) throws FileSystemException {
        // The cast relies on the SFTP provider's parser producing GenericFileName names.
        return super.doCreateFileSystem(new HostSettingsGenericFileName(hostSettings, (GenericFileName) name), options);
    }
}
