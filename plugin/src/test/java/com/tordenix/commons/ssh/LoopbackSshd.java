package com.tordenix.commons.ssh;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/**
 * Debian's sshd on 127.0.0.1, started for a test with its own host key and one key pair of the
 * current user that it accepts; {@link #privateKey} is its key file, as an SSH profile names it.
 */
public final class LoopbackSshd implements AutoCloseable {
    static final File SSHD = new File("/usr/sbin/sshd");
    static final File SFTP_SERVER = new File("/usr/lib/openssh/sftp-server");

    public final int port;
    public final String user = System.getProperty("user.name");
    public final String privateKey;
    private final Process process;

    /**
     * Tests call this first and skip when any of the three programs is missing.
     */
    public static boolean available() {
        return SSHD.canExecute() && SFTP_SERVER.canExecute() && new File("/usr/bin/ssh-keygen").canExecute();
    }

    public LoopbackSshd(Path dir) throws Exception {
        Files.createDirectories(dir);
        run("ssh-keygen", "-q", "-t", "ed25519", "-N", "", "-f", dir.resolve("host_key").toString());
        // -m PEM writes the private key in the older PEM form instead of OpenSSH's own format, a
        // form more client libraries read.
        run("ssh-keygen", "-q", "-t", "rsa", "-b", "2048", "-m", "PEM", "-N", "", "-f", dir.resolve("id_rsa").toString());
        Files.copy(dir.resolve("id_rsa.pub"), dir.resolve("authorized_keys"));
        privateKey = dir.resolve("id_rsa").toString();
        // Binding port 0 lets the system choose a free port; the socket is closed at once so sshd
        // can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // sshd expects this privilege-separation folder to exist before it starts.
        new File("/run/sshd").mkdirs();
        // StrictModes no keeps sshd from refusing key files in a temporary folder over their
        // owners or modes; with passwords off, login rests on the generated key.
        String config = "Port " + port + "\nListenAddress 127.0.0.1\nHostKey " + dir.resolve("host_key")
                + "\nAuthorizedKeysFile " + dir.resolve("authorized_keys") + "\nPidFile " + dir.resolve("sshd.pid")
                + "\nStrictModes no\nUsePAM no\nPasswordAuthentication no\nPermitRootLogin prohibit-password"
                + "\nUseDNS no\nAllowTcpForwarding yes\nSubsystem sftp " + SFTP_SERVER + "\n";
        Files.write(dir.resolve("sshd_config"), config.getBytes(StandardCharsets.UTF_8));
        // -D keeps sshd in the foreground so this Process is sshd itself and can be stopped; -e
        // sends its log to stderr, which lands in sshd.log.
        process = new ProcessBuilder(SSHD.getPath(), "-D", "-e", "-f", dir.resolve("sshd_config").toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("sshd.log").toFile()).start();
        // Poll every 100 ms for up to 10 seconds; if sshd exits or time runs out, stop it and fail
        // with its log as the message.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException notYet) {
                if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                    close();
                    throw new IllegalStateException("sshd did not start: "
                            + new String(Files.readAllBytes(dir.resolve("sshd.log")), StandardCharsets.UTF_8));
                }
                Thread.sleep(100);
            }
        }
    }

    HostSettings settings() {
        return new HostSettings(user, null, "127.0.0.1", port, privateKey, null);
    }

    private static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Output is merged but not read; only the exit code decides success.
        if (p.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", command) + " failed");
        }
    }

    @Override
    public void close() {
        process.destroy();
        try {
            // sshd removes its pid file as it ends: wait, so the test's folder is not deleted under it
            process.waitFor(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
