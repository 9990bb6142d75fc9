/*
 * Runs the binary that BinaryManager finds for a work directory with the single argument
 * "uninstall", inside that directory, and logs what it printed. uninstall gets the path, builds
 * the command with createCommand, starts the process and lets a ProcessReader collect output on
 * its own thread. It then waits up to ten seconds, logs the collected output and interrupts the
 * reader. Start failures and interruptions are logged rather than thrown.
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
 * @description: 卸载插件二进制文件
 */
public final class BinaryUninstaller {

    private static final Logger log = Logger.getInstance(BinaryUninstaller.class);
    /**
     * Seconds to wait for the uninstall process; the wait ends after this even if the process has
     * not exited.
     */
    private static final long UNINSTALL_TIMEOUT = 10;

    /**
     * 卸载二进制文件
     *
     * @param workDirectory 工作目录
     */
    public static void uninstall(File workDirectory) {
        try {
            String binaryPath = BinaryManager.INSTANCE.getBinaryPath(workDirectory);
            // A null path means there is nothing to run, so the method returns before starting any
            // process.
            if (binaryPath == null) {
                return;
            }
            final List<String> commands = createCommand(binaryPath, workDirectory);
            ProcessBuilder processBuilder = new ProcessBuilder(commands);
            processBuilder.directory(workDirectory);

            Process process = processBuilder.start();
            // 读取进程输出
            ProcessReader reader = new ProcessReader(process);
            reader.start();
            log.info("wait for uninstalling");
            // 等待进程执行完毕
            process.waitFor(UNINSTALL_TIMEOUT, TimeUnit.SECONDS);
            // 打印输出
            log.info("uninstall process output:" + reader.getOutput());
            reader.interrupt();
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        } catch (InterruptedException e) {
            log.error("check uninstall interrupted." + e.getMessage());
        }
    }

    private static List<String> createCommand(@NotNull String binaryPath, @NotNull File workDirectory) {
        final List<String> commands = new ArrayList<>();
        commands.add(binaryPath);
        commands.add("uninstall");
        return commands;
    }
}
