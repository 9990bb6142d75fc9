/*
 * Invokes or starts a function locally through FunService and then opens its proxy URL on
 * localhost in the browser. executeProcess records a usage event and builds the FunService from
 * the project configuration. It passes a callback that opens the link, then blocks on the returned
 * Future so the run lasts as long as the local process does.
 */
package com.tordenix.intellij.project.fc.runner;

import com.tordenix.commons.fc.fun.FunConfig;
import com.tordenix.commons.fc.fun.FunService;
import com.tordenix.intellij.core.RDataModel;
import com.tordenix.intellij.project.fc.FcUtils;
import com.tordenix.intellij.runner.AbstractDirectRunner;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.UiUtils;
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
        PluginUtils.stat(RDataModel.RecordPoint.FC_Local_Invoke);
        FunConfig funConfig = FcUtils.createFunConfig(project);
        FunService funService = new FunService(funConfig, project.getBaseDir().getPath(), runProcessHandler);
        // The lambda is a callback handed to FunService. When it runs, it sleeps for two seconds
        // and then schedules the link to open, and if it is interrupted it goes straight on to
        // opening the link.
        Future<ProcessResult> resultFuture = funService.localInvokeOrStart(this.service, this.function, runProcessHandler::isProcessTerminated, () -> {
            // give the local server time to start before opening the proxy page
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            // The link is opened through ExecutionUtils.invokeLater rather than directly on the
            // callback's thread.
            ExecutionUtils.invokeLater(() -> {
                // The path ends in the service and function names; for example, "svc" and "fn"
                // give ".../proxy/svc/fn/".
                UiUtils.openLink(String.format("http://localhost:8000/2016-08-15/proxy/%s/%s/", this.service, this.function));
            });
        });
        // get() blocks until the ProcessResult is ready. A failure inside the task comes out as an
        // ExecutionException thrown from executeProcess.
        resultFuture.get();
    }
}
