/*
 * Imports a deployed service, or one of its functions, into the local project directory and
 * reports progress in the run console. executeProcess first records a usage event. It then builds
 * an ImportService over the project base path and a lazily created SDK client. Whether a function
 * name was given decides between a whole-service import and a single-function import. A failure of
 * the import call itself is logged and printed to the console, and the run then ends normally.
 */
package com.tordenix.intellij.project.fc.runner;

import com.tordenix.commons.fc.service.FunctionComputeService;
import com.tordenix.commons.function.ImportService;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.fc.FcUtils;
import com.tordenix.intellij.runner.AbstractDirectRunner;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.exceptions.ClientException;
import com.intellij.openapi.project.Project;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportLocalRunner extends AbstractDirectRunner {

    /**
     * Receives the full stack trace of a failed import, while the console shows only the exception
     * message.
     */
    private static Logger logger = LogManager.getLogger(ImportLocalRunner.class);
    /**
     * Null until the first getSdkService call, then reused by later runs of the same runner
     * instance.
     */
    private FunctionComputeService sdkService;
    private String service;
    /**
     * Stays null when the service-only constructor is used, which makes executeProcess import the
     * whole service.
     */
    private String function;

    /**
     * With service "svc" the run title becomes "Import Local svc".
     */
    public ImportLocalRunner(Project project, String service) {
        super(project, "Import Local " + service, "/icons/fc-function.png");
        this.service = service;
    }

    public ImportLocalRunner(Project project, String service, String function) {
        super(project, "Import Local " + service + "/" + function, "/icons/fc-function.png");
        this.service = service;
        this.function = function;
    }

    @Override
    public void executeProcess(RunProcessHandler runProcessHandler) throws Exception {
        PluginUtils.stat(EventTypeEnum.FC_Import_To_Local);
        // getSdkService is called outside the try blocks, so a ClientException from creating the
        // client leaves executeProcess instead of being reported as a failed import.
        ImportService importService = new ImportService(project.getBasePath(), getSdkService());
        // isEmpty covers both null and "", so either one selects the whole-service branch; for
        // example, a runner built with only "svc" calls importService("svc").
        if (StringUtils.isEmpty(function)) {
            runProcessHandler.info("Begin to import service resources of " + service);
            runProcessHandler.info("======================================================");
            try {
                importService.importService(service);
                runProcessHandler.info("Service import finished successfully");
                runProcessHandler.info("======================================================");
            } catch (Throwable t) {
                logger.error(t.getMessage(), t);
                runProcessHandler.info("Failed to import service");
                runProcessHandler.error(t.getMessage());
                runProcessHandler.info("======================================================");
            }
        } else {
            runProcessHandler.info("Begin to import function resources of " + function);
            runProcessHandler.info("======================================================");
            try {
                importService.importFunction(service, function);
                runProcessHandler.info("Function import finished successfully");
                runProcessHandler.info("======================================================");
            } catch (Throwable t) {
                logger.error(t.getMessage(), t);
                runProcessHandler.info("Failed to import function");
                runProcessHandler.error(t.getMessage());
                runProcessHandler.info("======================================================");
            }
        }
    }

    /**
     * Gets the client from FcUtils for this project and caches it. If creation throws, the field
     * stays null and the next call tries again.
     */
    private FunctionComputeService getSdkService() throws ClientException {
        if (sdkService != null) {
            return sdkService;
        }
        sdkService = FcUtils.getFunctionComputeService(project);
        return sdkService;
    }
}
