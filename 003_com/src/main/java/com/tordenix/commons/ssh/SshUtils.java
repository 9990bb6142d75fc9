/*
 * Keeps the process-wide choice of SSH library and turns saved hosts and cloud instances into
 * connection data. getHostSettingsFromHost builds HostSettings along a host's jump-host chain, and
 * connectAndGetRootFileObject gives such settings to a new VFS manager whose SFTP provider stamps
 * them onto the file system's root name. Callers of connectAndGetRootFileObject own the manager it
 * creates and reach it through the returned object's file system to close it.
 */
package com.tordenix.commons.ssh;

import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.host.model.Profile;
import com.tordenix.commons.ssh.fs.HostSettingsSftpFileProvider;
import com.tordenix.commons.util.ConnectTimeUtils;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.auth.StaticUserAuthenticator;
import org.apache.commons.vfs2.impl.DefaultFileSystemConfigBuilder;
import org.apache.commons.vfs2.impl.DefaultFileSystemManager;
import org.apache.commons.vfs2.provider.sftp.IdentityInfo;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The SSH library in use, and the settings and file systems of hosts.
 */
public final class SshUtils {
    /**
     * Volatile so a library set on one thread is seen by IConnectionManager.defaultManager on
     * others; a change affects only managers picked afterwards, not connections already made.
     */
    private static volatile SshLibrary currentSshLibrary = SshLibrary.SSHJ;

    private SshUtils() {
    }

    public static SshLibrary currentSshLibrary() {
        return currentSshLibrary;
    }

    public static void setCurrentSshLibrary(SshLibrary library) {
        currentSshLibrary = library;
    }

    /** The settings of a saved host: its address and port, the login of its profile, its jump host. */
    public static HostSettings getHostSettingsFromHost(Host host) {
        Profile profile = host.getProfile();
        // Without a profile, user and password are null, so usesPrivateKey is false and the JSch
        // and sshj connections fall back to an empty password.
        HostSettings settings = profile == null
                ? new HostSettings(null, null, host.getAddress(), host.getPort(), null, null)
                : new HostSettings(profile.getUser(), profile.getPassword(), host.getAddress(), host.getPort(),
                profile.getPrivateKey(), profile.getKeyphrase());
        // A host that names itself as its own jump host is reached directly; otherwise the jump
        // host's settings are built the same way, so a chain of hosts becomes a chain of nested
        // proxies.
        if (host.getProxy() != null && host.getProxy() != host) {
            settings.setProxy(getHostSettingsFromHost(host.getProxy()));
        }
        return settings;
    }

    /** The instance's first public address, else its first private one. */
    public static String getPublicOrPrivateIp(EcsInstance instance) {
        String ips = instance.getPublicIps() != null && !instance.getPublicIps().isEmpty()
                ? instance.getPublicIps() : instance.getPrivateIps();
        // Only the first entry of a comma-separated list is used: "a, b" gives "a". An empty
        // public list falls through to the private one, and null comes back when both are null or
        // empty.
        return ips == null || ips.isEmpty() ? null : ips.split(",")[0].trim();
    }

    /**
     * The root folder of the host's file system over SFTP; the file system's root name is a
     * {@link com.tordenix.commons.ssh.fs.HostSettingsGenericFileName} that carries the settings.
     */
    public static FileObject connectAndGetRootFileObject(HostSettings settings) throws FileSystemException {
        // A new manager per call, so each host gets its own provider holding its own settings.
        DefaultFileSystemManager manager = new DefaultFileSystemManager();
        manager.addProvider("sftp", new HostSettingsSftpFileProvider(settings));
        manager.init();
        FileSystemOptions options = new FileSystemOptions();
        SftpFileSystemConfigBuilder sftp = SftpFileSystemConfigBuilder.getInstance();
        sftp.setStrictHostKeyChecking(options, "no");
        // The path "/" is then the server's file-system root, not the login user's home folder.
        sftp.setUserDirIsRoot(options, false);
        sftp.setConnectTimeout(options, Duration.ofMillis(ConnectTimeUtils.getConnectTimeout()));
        if (settings.usesPrivateKey()) {
            byte[] passphrase = settings.getKeyphrase() == null ? null
                    : settings.getKeyphrase().getBytes(StandardCharsets.UTF_8);
            sftp.setIdentityProvider(options,
                    new IdentityInfo(new File(settings.getPrivateKey()), passphrase));
        } else {
            DefaultFileSystemConfigBuilder.getInstance().setUserAuthenticator(options,
                    new StaticUserAuthenticator(null, settings.getUser(), settings.getPassword()));
        }
        String user = settings.getUser() == null ? "" : settings.getUser() + "@";
        return manager.resolveFile("sftp://" + user + settings.getHost() + ":" + settings.getPort() + "/", options);
    }
}
