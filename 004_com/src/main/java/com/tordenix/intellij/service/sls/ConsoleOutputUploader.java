/*
 * Watches a project's run consoles in the background and attaches an upload listener to each live
 * Maven process while deploy states are registered. The constructor starts a thread that wakes
 * every half second until the project is disposed, re-reads the global SLS settings, and scans all
 * consoles. A console qualifies when its process handler's class name contains "maven", the deploy
 * registry (when present) is non-empty, and the process is still running. Each qualifying
 * descriptor gets one SlsProcessListener, which uploads the output when the process ends.
 */
package com.tordenix.intellij.service.sls;

import com.tordenix.intellij.model.sls.SlsModel;
import com.tordenix.intellij.util.SlsUtils;
import com.intellij.execution.ExecutionHelper;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.WeakHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConsoleOutputUploader {

    private static Logger logger = LogManager.getLogger(ConsoleOutputUploader.class);
    /**
     * Used as a set of descriptors that already have a listener, so each console is hooked once;
     * weak keys let closed consoles drop out without explicit removal.
     */
    private final WeakHashMap<RunContentDescriptor, Void> descriptorContentMap = new WeakHashMap<>();

    public ConsoleOutputUploader(Project project) {
        new Thread(() -> {
            while (!project.isDisposed()) {
                try {
                    // An interrupt only cuts this wait short; the loop keeps going and ends only
                    // when the project is disposed.
                    Thread.sleep(500L);
                } catch (InterruptedException ignored) {
                }

                SlsModel slsModel = SlsUtils.getSlsModel();
                // Settings are re-read on every tick, so switching uploading on takes effect
                // within about 500 ms for consoles not yet hooked.
                if (slsModel == null || !slsModel.isEnabled() || !slsModel.isCompileEnabled()) {
                    continue;
                }

                // 收集当前项目的所有控制台
                List<RunContentDescriptor> descriptors = ExecutionHelper.collectConsolesByDisplayName(project, displayName -> true);
                for (RunContentDescriptor des : descriptors) {
                    ProcessHandler processHandler = des.getProcessHandler();
                    // The match is case-insensitive against the handler's full class description,
                    // so any handler class with "maven" anywhere in its name qualifies.
                    if (processHandler == null || !processHandler.getClass().toString().toLowerCase().contains("maven")) {
                        continue;
                    }

                    RunningDeployRegistry registry = ServiceManager.getService(project, RunningDeployRegistry.class);
                    // A missing registry does not block attaching; only a registry that exists but
                    // holds no run profile states skips the console.
                    if (registry != null) {
                        // 当所有任务都执行完的时候
                        if (registry.getRunProfileStates().isEmpty()) {
                            continue;
                        }
                    }

                    if (processHandler.isProcessTerminated()) {
                        continue;
                    }

                    if (descriptorContentMap.containsKey(des)) {
                        continue;
                    }

                    processHandler.addProcessListener(new SlsProcessListener(
                            slsModel,
                            project.getName(),
                            processHandler
                    ));
                    // Recorded only after the listener is added, so later ticks skip this
                    // descriptor even while its process keeps running.
                    descriptorContentMap.put(des, null);
                }
            }
        }).start();
    }
}
