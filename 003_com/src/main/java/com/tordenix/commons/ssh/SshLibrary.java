package com.tordenix.commons.ssh;

/**
 * The SSH libraries a connection can be made with.
 */
public enum SshLibrary {
    SSHJ, JSCH
}
