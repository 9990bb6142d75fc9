/*
 * Runs the binary that BinaryManager finds for a work directory with the single argument "update",
 * inside that directory, and logs its output. checkUpdate gets the path, builds the command with
 * createCommand, starts the process and lets a ProcessReader gather output on its own thread. It
 * then waits up to 600 seconds, logs the collected output and interrupts the reader. Start
 * failures and interruptions are logged rather than thrown.
 */
package com.tordenix.intellij.qoder.core;

import com.tordenix.intellij.qoder.util.ProcessReader;
import com.intellij.openapi.diagnostic.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * @description: 二进制文件更新
 */
public final class BinaryUpdater {

    private static final Logger log = Logger.getInstance(BinaryUpdater.class);

    // 更新超时时间
    private static final long UPDATE_TIMEOUT = 600L;

    /**
     * 检查更新
     *
     * @param workDirectory 工作目录
     */
    public static void checkUpdate(File workDirectory) {
        try {
            String binaryPath = BinaryManager.INSTANCE.getBinaryPath(workDirectory);
            // A null path returns early, so no update process is started.
            if (binaryPath == null) {
                return;
            }
            final List<String> commands = createCommand(binaryPath, workDirectory);
            ProcessBuilder processBuilder = new ProcessBuilder(commands);
            processBuilder.directory(workDirectory);

            Process process = processBuilder.start();
            // 读取进程输出
            ProcessReader reader = new ProcessReader(process);
            // The reader starts before the wait so output is drained while the process is still
            // running.
            reader.start();
            log.info("wait for updating");
            // 等待进程执行完毕
            process.waitFor(UPDATE_TIMEOUT, TimeUnit.SECONDS);
            // 打印输出
            log.info("process output:" + reader.getOutput());
            // The reader is interrupted after logging, whether or not the process exited within
            // the timeout.
            reader.interrupt();
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        } catch (InterruptedException e) {
            log.error("check update interrupted." + e.getMessage());
        }
    }

    private static List<String> createCommand(@NotNull String binaryPath, @NotNull File workDirectory) {
        final List<String> commands = new ArrayList<>();
        commands.add(binaryPath);
        commands.add("update");
        return commands;
    }

}
