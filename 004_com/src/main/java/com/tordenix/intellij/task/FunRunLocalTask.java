/*
 * Runs or debugs a function locally through FunService, configured from the current account's keys
 * and the given region. One constructor sends output to a new log console, the other to a given
 * RunProcessHandler along with extra parameters used by debug runs. run picks the debug or plain
 * path from the model and blocks until the local process finishes; onComplete does nothing.
 */
package com.tordenix.intellij.task;

import com.tordenix.commons.fc.fun.FunConfig;
import com.tordenix.commons.fc.fun.FunService;
import com.tordenix.commons.fc.fun.FunUtils;
import com.tordenix.commons.util.ConnectTimeUtils;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.function.FunctionComputeModel;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.concurrent.Future;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zeroturnaround.exec.ProcessResult;

public class FunRunLocalTask extends AbstractTask {

    private static Logger logger = LogManager.getLogger(FunRunLocalTask.class);
    private static String ACCOUNT_ERROR = "No account configured";

    /**
     * processHandler is set only by the second constructor and message only by the first;
     * FunService receives whichever of the two exists as its output sink.
     */
    private volatile RunProcessHandler processHandler;
    private volatile ILogImpl message;

    private FunService funService;
    private FunctionComputeModel model;
    /**
     * Extra arguments passed only to the debug invocation; null when the first constructor is
     * used.
     */
    private List<String> params;
    private Project project;

    /**
     * Runs or debugs the function, writing output to a log console.
     *
     * @param project
     * @param model
     * @param regionId
     */
    public FunRunLocalTask(Project project, FunctionComputeModel model, String regionId) {
        // Console title names service and function, e.g. "Run Function :svc/fn" or "Debug Function
        // :svc/fn".
        String title;
        if (model.isDebug()) {
            title = "Debug Function :" + model.getServiceName() + "/" + model.getFunctionName();
        } else {
            title = "Run Function :" + model.getServiceName() + "/" + model.getFunctionName();
        }
        message = new ILogImpl(project, title);
        this.project = project;
        AccountStore accountStore = (AccountStore) ServiceManager.getService(AccountStore.class);
        AccountModel account = accountStore.getModel().getCurrentAccount();
        // A current account with a non-null profile name is required; otherwise construction fails
        // with RuntimeException.
        if (null != account && null != account.getProfileName()) {
            FunConfig conf = FunUtils.createFunConfig(account.getAk(), account.getSecret(), regionId);
            int timeoutMs = ConnectTimeUtils.getConnectTimeout();
            // The connect timeout is converted to whole seconds and applied only above 1: 5000 ms
            // gives 5 and is set, while 1500 ms gives 1 and leaves the config default.
            int timeoutS = timeoutMs / 1000;
            if (timeoutS > 1) {
                conf.setTimeout(timeoutS);
            }
            this.funService = new FunService(conf, model.getProjectPath(), message);
            this.model = model;
        } else {
            throw new RuntimeException(ACCOUNT_ERROR);
        }

    }

    /**
     * Runs or debugs the function, writing output to the given process handler.
     *
     * @param project
     * @param model
     * @param regionId
     * @param processHandler
     * @param params
     */
    public FunRunLocalTask(Project project, FunctionComputeModel model, String regionId,
                           RunProcessHandler processHandler, List<String> params) {
        this.processHandler = processHandler;
        this.project = project;
        AccountStore accountStore = (AccountStore) ServiceManager.getService(AccountStore.class);
        AccountModel account = accountStore.getModel().getCurrentAccount();
        if (null != account && null != account.getProfileName()) {
            FunConfig conf = FunUtils.createFunConfig(account.getAk(), account.getSecret(), regionId);
            int timeoutMs = ConnectTimeUtils.getConnectTimeout();
            int timeoutS = timeoutMs / 1000;
            if (timeoutS > 1) {
                conf.setTimeout(timeoutS);
            }

            this.funService = new FunService(conf, model.getProjectPath(), processHandler);
            this.model = model;
            this.params = params;
        } else {
            // Prints the error to the given handler before throwing, so it appears in the run
            // output.
            processHandler.printError(ACCOUNT_ERROR);
            throw new RuntimeException(ACCOUNT_ERROR);
        }

    }

    @Override
    public void run() throws Exception {
        if (model.isDebug()) {
            logger.debug("---------debug FC invoke run start-----------");
            this.funLocalInvokeDebug();
            logger.debug("---------debug FC invoke run finished-----------");
        } else {
            logger.debug("---------FC invoke run start-----------");
            // The plain run passes a supplier that always returns false and a null callback, then
            // blocks on get(); exceptions from the wait propagate out of run.
            Future<ProcessResult> processResultFuture = funService.localInvokeOrStart(model.getServiceName(),
                    model.getFunctionName(), () -> false, null);
            ProcessResult processResult = processResultFuture.get();
            String result = processResult.getOutput().getString();
            logger.info(String.format("FC local invoke result:%s", result));
            logger.debug("---------FC invoke run finished-----------");
        }

    }

    private void funLocalInvokeDebug() {
        try {
            // The debug run hands over the handler's termination check as a supplier, the extra
            // parameters and a no-op callback, then blocks until the process exits.
            Future<ProcessResult> processResultFuture = funService.localInvokeOrStartDebug(model.getServiceName(),
                    model.getFunctionName(), model.getDebugPort(),
                    processHandler::isProcessTerminated,
                    this.params,
                    () -> {
                    });

            ProcessResult processResult = processResultFuture.get();
            int exitValue = processResult.getExitValue();
            logger.debug(String.format("ProcessResult exitValue:[ %s ]", exitValue));
            // Only exit code 0 prints a finish message; any other code is only logged at debug
            // level.
            if (exitValue == 0) {
                processHandler.printInfo("finished fun process");
            }

        } catch (Exception e) {
            // Errors are printed and logged but not rethrown, unlike the plain run path.
            processHandler.printError(e.getMessage());
            processHandler.printError("fun process error");
            logger.error(e);
        }

    }

    @Override
    public void onComplete(TaskEvent event) {

    }
}
