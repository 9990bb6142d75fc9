package com.tordenix.commons.ssh;

/**
 * The Windows SSH servers whose hosts are handled with PowerShell commands.
 */
public enum SshDaemonType {
    OPENSSH_FOR_WINDOWS("OpenSSH_for_Windows"),
    WINDOWS_SSHD("WinSSHD"),
    BITVISE("Bitvise");

    private final String mark;

    SshDaemonType(String mark) {
        this.mark = mark;
    }

    /** Whether the server's version line is that of one of these servers. */
    public static boolean isSupport(String serverVersion) {
        if (serverVersion == null) {
            return false;
        }
        for (SshDaemonType type : values()) {
            if (serverVersion.contains(type.mark)) {
                return true;
            }
        }
        return false;
    }
}
