/*
 * Deploys local resources through FunService and streams its output to the run console.
 * executeProcess records a usage event, builds a FunConfig from the project and creates a
 * FunService over the project's base directory. It then asks FunService to deploy the given
 * service and function.
 */
package com.tordenix.intellij.project.fc.runner;

import com.tordenix.commons.fc.fun.FunConfig;
import com.tordenix.commons.fc.fun.FunService;
import com.tordenix.intellij.core.RDataModel;
import com.tordenix.intellij.project.fc.FcUtils;
import com.tordenix.intellij.runner.AbstractDirectRunner;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.openapi.project.Project;

public class LocalDeployRunner extends AbstractDirectRunner {

    private String service;
    private String function;

    public LocalDeployRunner(Project project, String service, String function) {
        super(project, "Deploy " + getDeployName(service, function), "/icons/fc-function.png");
        this.service = service;
        this.function = function;
    }

    @Override
    public void executeProcess(RunProcessHandler runProcessHandler) throws Exception {
        PluginUtils.stat(RDataModel.RecordPoint.FC_Deploy_To_Cloud);
        FunConfig funConfig = FcUtils.createFunConfig(project);
        FunService funService = new FunService(funConfig, project.getBaseDir().getPath(), runProcessHandler);
        // The handler's isProcessTerminated is passed in so that FunService can query whether the
        // run has been stopped.
        funService.deploy(this.service, this.function, runProcessHandler::isProcessTerminated);
    }

    /**
     * Static because the constructor calls it inside super(...), before the fields are set. For
     * example, ("svc","fn") gives "svc/fn", ("svc",null) gives "svc", and two nulls give "", which
     * makes the title "Deploy ".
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
