/*
 * Runs a function locally through FunService, invoking or starting it, with output sent to the
 * run's process handler. The runner blocks until the local process result arrives. A callback
 * prints a localhost proxy URL for the service and function after a two-second pause. Unlike the
 * deploy runner, the title joins service and function as given, so a null shows as "null".
 */
package com.tordenix.intellij.project.fc.runner;

import com.tordenix.commons.fc.fun.FunConfig;
import com.tordenix.commons.fc.fun.FunService;
import com.tordenix.commons.util.ConnectTimeUtils;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.fc.FcUtils;
import com.tordenix.intellij.runner.AbstractDirectRunner;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.openapi.project.Project;

import java.util.concurrent.Future;

import org.zeroturnaround.exec.ProcessResult;

public class LocalInvokeRunner extends AbstractDirectRunner {

    private String service;
    private String function;

    public LocalInvokeRunner(Project project, String service, String function) {
        super(project, "Local Invoke " + service + "/" + function, "/icons/fc-function.png");
        this.service = service;
        this.function = function;
    }

    @Override
    public void executeProcess(RunProcessHandler runProcessHandler) throws Exception {
        PluginUtils.stat(EventTypeEnum.FC_Local_Invoke);

        FunConfig funConfig = FcUtils.createFunConfig(project);
        // check timeout
        int timeout = ConnectTimeUtils.getConnectTimeout();
        int timeoutS = timeout / 1000;
        // Integer division means 1999 ms or less keeps the config's timeout, while e.g. 5000 ms
        // sets 5.
        if (timeoutS > 1) {
            funConfig.setTimeout(timeoutS);
        }
        FunService funService = new FunService(funConfig, project.getBaseDir().getPath(), runProcessHandler);
        Future<ProcessResult> resultFuture = funService.localInvokeOrStart(service, function, runProcessHandler::isProcessTerminated,
                () -> {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                    ExecutionUtils.invokeLater(() -> {
                        runProcessHandler.println();
                        runProcessHandler.print(String.format(
                                "http://localhost:8000/2016-08-15/proxy/%s/%s/",
                                service, function));
                    });
                });
        // Blocks until the local process completes. A failure in the process surfaces as an
        // ExecutionException thrown out of executeProcess.
        resultFuture.get();
    }
}
