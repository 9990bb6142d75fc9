/*
 * Invokes a deployed function in the cloud, using the contents of an event file in the project
 * root as the payload. executeProcess makes sure the event file exists, asking FunUtils to create
 * it when it is missing. It then reads the file and sends it through a lazily created SDK client.
 * The response body is printed between separator lines, followed by the function log if one came
 * back.
 */
package com.tordenix.intellij.project.fc.runner;

import com.tordenix.commons.fc.fun.FunUtils;
import com.tordenix.commons.fc.service.FunctionComputeService;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.fc.FcUtils;
import com.tordenix.intellij.runner.AbstractDirectRunner;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.fc.response.InvokeFunctionResponse;
import com.google.common.io.Files;
import com.intellij.openapi.project.Project;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RemoteInvokeRunner extends AbstractDirectRunner {

    private static Logger logger = LogManager.getLogger(RemoteInvokeRunner.class);
    /**
     * Null until the first getSdkService call, then cached for later runs of this instance.
     */
    private FunctionComputeService sdkService;
    private String service;
    private String function;

    public RemoteInvokeRunner(Project project, String service, String function) {
        super(project, "Remote Invoke " + service + "/" + function, "/icons/fc-function.png");
        this.service = service;
        this.function = function;
    }

    @Override
    public void executeProcess(RunProcessHandler runProcessHandler) throws Exception {
        PluginUtils.stat(EventTypeEnum.FC_Remote_Invoke);
        // The file is created only when missing, so any content the user has put in it is what
        // gets sent on each run.
        String eventFilePath = project.getBasePath() + File.separator + "./event.dat";
        File eventFile = new File(eventFilePath);
        if (eventFile == null || !eventFile.exists()) {
            // If creation reports false, an error is printed and the run returns without invoking
            // anything.
            if (!FunUtils.createEventFile(eventFilePath)) {
                runProcessHandler.error("Create " + eventFilePath + " event file failed");
                return;
            }
        }
        // The whole file is read and decoded with the platform default charset. An IOException
        // here is not caught by the try below.
        String event = new String(Files.toByteArray(new File(eventFilePath)));
        try {
            runProcessHandler.info("invoke remote function: " + service + "/" + function + " ...");
            runProcessHandler.info("local event file path: " + eventFilePath);
            runProcessHandler.info("======================================================");
            InvokeFunctionResponse result = getSdkService().invokeFunction(service, function, event);
            // The response content bytes are likewise decoded with the default charset.
            String data = new String(result.getContent());
            runProcessHandler.info(data);
            runProcessHandler.info("======================================================");
            // The log section is printed only when it holds non-whitespace text.
            if (StringUtils.isNoneBlank(result.getLogResult())) {
                runProcessHandler.info(result.getLogResult());
            }
        } catch (ClientException e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Builds the client through FcUtils on the first use and caches it. If creation fails, the
     * field stays null so a later call tries again.
     */
    private FunctionComputeService getSdkService() throws ClientException {
        if (sdkService != null) {
            return sdkService;
        }
        sdkService = FcUtils.getFunctionComputeService(project);
        return sdkService;
    }
}
