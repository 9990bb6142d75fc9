// Stand-in for the IDE's remote-run plugin (com.intellij.ssh): only the members this project calls.
package com.intellij.ssh.process;

/** A shell on a remote host over SSH. */
public abstract class SshShellProcess extends Process {
}
