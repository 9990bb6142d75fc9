/*
 * Deploys a function or service to the cloud through FunService on the direct-runner pipeline. The
 * run's process handler receives the output and supplies the termination check. The run title is
 * built from whichever of service and function is non-null.
 */
package com.tordenix.intellij.project.fc.runner;

import com.tordenix.commons.fc.fun.FunConfig;
import com.tordenix.commons.fc.fun.FunService;
import com.tordenix.commons.util.ConnectTimeUtils;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.fc.FcUtils;
import com.tordenix.intellij.runner.AbstractDirectRunner;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.openapi.project.Project;

public class LocalDeployRunner extends AbstractDirectRunner {

    private String function;
    private String service;

    public LocalDeployRunner(Project project, String service, String function) {
        super(project, "Deploy " + getDeployName(service, function), "/icons/fc-function.png");
        this.service = service;
        this.function = function;
    }

    @Override
    public void executeProcess(RunProcessHandler runProcessHandler) throws Exception {
        PluginUtils.stat(EventTypeEnum.FC_Deploy_To_Cloud);

        FunConfig funConfig = FcUtils.createFunConfig(project);
        // check timeout
        int timeout = ConnectTimeUtils.getConnectTimeout();
        int timeoutS = timeout / 1000;
        // Only a connect timeout of at least two whole seconds overrides the config, e.g. 1500 ms
        // gives 1 and keeps the config's value, while 30000 ms sets 30.
        if (timeoutS > 1) {
            funConfig.setTimeout(timeoutS);
        }
        FunService funService = new FunService(funConfig, project.getBaseDir().getPath(), runProcessHandler);

        // The handler's termination check is passed as a callback, which ties the deploy to the
        // run's stopped state.
        funService.deploy(service, function, runProcessHandler::isProcessTerminated);
    }

    /**
     * Examples: "svc" and "fn" give "svc/fn", one null gives the other value, and both null give
     * an empty string.
     */
    private static String getDeployName(String service, String function) {
        if (service == null && function == null) {
            return "";
        } else if (service != null && function != null) {
            return service + "/" + function;
        } else if (service != null) {
            return service;
        } else {
            return function;
        }
    }
}
