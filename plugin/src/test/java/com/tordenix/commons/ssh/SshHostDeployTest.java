/*
 * Runs the SSH deploy, connection, connection-test and download code against the loopback sshd,
 * once per SSH library where the library matters. One sshd and one temporary folder serve every
 * test in the class. Because sshd runs on this machine, remote paths are paths in that same
 * folder, so each test checks its result by reading local files. The current SSH library is global
 * state that tests switch, and stop() sets it back to SSHJ.
 */
package com.tordenix.commons.ssh;

import com.tordenix.commons.log.ILog;
import com.tordenix.commons.log.Indicator;
import com.tordenix.commons.task.FileDownLoadTask;
import com.tordenix.commons.task.SshUploadTask;
import com.tordenix.commons.util.CommonUtils;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The host deploy (T2) and its SSH connections, against sshd on the loopback address. */
class SshHostDeployTest {
    static LoopbackSshd sshd;
    static Path dir;

    @BeforeAll
    static void start(@TempDir Path tmp) throws Exception {
        // Without sshd the whole class is skipped, not failed.
        Assumptions.assumeTrue(LoopbackSshd.available(), "sshd is not installed");
        dir = tmp;
        sshd = new LoopbackSshd(tmp.resolve("sshd"));
    }

    @AfterAll
    static void stop() {
        // stop() also runs when start() was skipped, so sshd may still be null.
        if (sshd != null) {
            sshd.close();
        }
        SshUtils.setCurrentSshLibrary(SshLibrary.SSHJ);
    }

    /**
     * Collects every log line except debug ones, so a test can look for command output.
     */
    private static final class Lines implements ILog {
        final List<String> lines = new ArrayList<>();

        @Override
        public void info(String msg) {
            lines.add(msg);
        }

        @Override
        public void debug(String msg) {
        }

        @Override
        public void warn(String msg) {
            lines.add(msg);
        }

        @Override
        public void error(String msg) {
            lines.add(msg);
        }

        @Override
        public void error(Exception e) {
            lines.add(e.toString());
        }

        @Override
        public void print(String msg) {
            lines.add(msg);
        }
    }

    /**
     * Each library gets its own remote folder and artifact name, so the two runs share no files in
     * the common folder.
     */
    private void deploysThroughEachLibrary(SshLibrary library) throws Exception {
        SshUtils.setCurrentSshLibrary(library);
        Path remote = dir.resolve("remote-" + library);
        File artifact = dir.resolve("app-" + library + ".jar").toFile();
        Files.write(artifact.toPath(), "artifact".getBytes(StandardCharsets.UTF_8));
        Lines log = new Lines();
        // The before command creates the remote folder and echoes a marker. The after command runs
        // in that folder and copies the uploaded file into started, which only works if the upload
        // is already done.
        new SshUploadTask(log, Indicator.DEFAULT, sshd.settings(), remote.toString(), artifact.getPath(),
                "mkdir -p " + remote + " && echo before", "cd " + remote + " && cat " + artifact.getName() + " > started",
                "intellij", "FILE").run();
        assertEquals("artifact", new String(Files.readAllBytes(remote.resolve(artifact.getName())), StandardCharsets.UTF_8));
        assertEquals("artifact", new String(Files.readAllBytes(remote.resolve("started")), StandardCharsets.UTF_8));
        // The before command's output reaches the log with its trailing newline.
        assertTrue(log.lines.contains("before\n"));

        IConnection connection = IConnectionManager.defaultManager().makeConnection(sshd.settings());
        connection.connect();
        try {
            assertEquals("hello\n", connection.execute("echo hello"));
            // A nonzero exit status is reported as an exception, not as output.
            assertThrows(Exception.class, () -> connection.execute("exit 3"));
            assertTrue(connection.getServerVersion().contains("OpenSSH"));
        } finally {
            connection.close();
        }
        assertTrue(connection.isClosed());
    }

    @Test
    void deploysAFileToAHostWithSshj() throws Exception {
        deploysThroughEachLibrary(SshLibrary.SSHJ);
    }

    @Test
    void deploysAFileToAHostWithJsch() throws Exception {
        deploysThroughEachLibrary(SshLibrary.JSCH);
    }

    @Test
    void testsTheConnectionOfTheAddHostDialog() {
        SshUtils.setCurrentSshLibrary(SshLibrary.SSHJ);
        // testConnection returns null when login succeeds and non-null when it fails.
        assertNull(CommonUtils.testConnection(sshd.settings()));
        // A user name made unique with the clock does not exist, so the login is refused.
        HostSettings wrongUser = new HostSettings("no-such-user-" + System.nanoTime(), null, "127.0.0.1", sshd.port,
                sshd.privateKey, null);
        assertNotNull(CommonUtils.testConnection(wrongUser));
    }

    @Test
    void downloadsRemoteFilesOverSftp() throws Exception {
        Path remote = dir.resolve("logs");
        Files.createDirectories(remote.resolve("sub"));
        Files.write(remote.resolve("sub/app.log"), "line".getBytes(StandardCharsets.UTF_8));
        Path local = Files.createDirectories(dir.resolve("downloaded"));
        // The remote folder is downloaded under its own name with its subfolders, so
        // logs/sub/app.log appears below the local folder.
        new FileDownLoadTask(local.toFile(), remote.toString(), ILog.EMPTY, Indicator.DEFAULT, sshd.settings()).run();
        assertEquals("line", new String(Files.readAllBytes(local.resolve("logs/sub/app.log")), StandardCharsets.UTF_8));
    }
}
