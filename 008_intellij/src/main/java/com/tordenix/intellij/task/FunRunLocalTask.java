/*
 * Runs one Function Compute function on the local machine through FunService, either as a normal
 * invoke or as a debug session on a chosen port. The constructor decides where output goes: the
 * first sends it to an ILogImpl titled by mode, the second to a given RunProcessHandler and also
 * keeps extra params. Both build the FunConfig from the current account's key pair and the given
 * region, and refuse to start without an account that has a profile name. run blocks until the
 * local process completes.
 */
package com.tordenix.intellij.task;

import com.tordenix.commons.fc.fun.FunConfig;
import com.tordenix.commons.fc.fun.FunService;
import com.tordenix.commons.fc.fun.FunUtils;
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

    private volatile RunProcessHandler processHandler;
    private volatile ILogImpl message;

    private FunService funService;

    private FunctionComputeModel model;

    private List<String> params;

    private Project project;

    public FunRunLocalTask(final Project project,FunctionComputeModel model, String regionId) {
        String title ;
        // The title says Debug or Run plus service/function and names the ILogImpl that receives
        // output.
        if(model.isDebug()){
            title = "Debug Function :" + model.getServiceName() + "/" + model.getFunctionName();
        }else{
            title = "Run Function :" + model.getServiceName() + "/" + model.getFunctionName();
        }

        message = new ILogImpl(project,title);

        this.project = project;

        // An account is required; missing account or profile name aborts construction with a
        // RuntimeException.
        AccountModel account = ServiceManager.getService(AccountStore.class).getModel().getCurrentAccount();
        if (null == account || null == account.getProfileName()) {
            throw new RuntimeException(ACCOUNT_ERROR);
        }
        FunConfig funConfig = FunUtils.createFunConfig(account.getAk(), account.getSecret(), regionId);
        funService = new FunService(funConfig, model.getProjectPath(), message);
        this.model = model;
    }

    public FunRunLocalTask(final Project project, FunctionComputeModel model, String regionId,
                           RunProcessHandler processHandler, List<String> params) {
        this.processHandler = processHandler;
        this.project = project;

        AccountModel account = ServiceManager.getService(AccountStore.class).getModel().getCurrentAccount();
        if (null == account || null == account.getProfileName()) {
            // Unlike the first constructor, this one also prints the error to the console before
            // throwing.
            processHandler.printError(ACCOUNT_ERROR);
            throw new RuntimeException(ACCOUNT_ERROR);
        }
        FunConfig funConfig = FunUtils.createFunConfig(account.getAk(), account.getSecret(), regionId);
        funService = new FunService(funConfig, model.getProjectPath(), processHandler);
        this.model = model;
        this.params = params;
    }

    @Override
    public void run() throws Exception {
        // The debug path uses processHandler, which only the second constructor sets.
        if (model.isDebug()) {
            logger.debug("---------debug FC invoke run start-----------");
            funLocalInvokeDebug();
            logger.debug("---------debug FC invoke run finished-----------");
        }else{
            logger.debug("---------FC invoke run start-----------");
            // Where the debug path passes the handler's termination check, this path passes a
            // callback that always answers false, plus a null final argument.
            Future<ProcessResult> funProcessFuture = funService.localInvokeOrStart(model.getServiceName(),
                model.getFunctionName(), () -> false, null);
            // Blocks this thread until the local process finishes, then logs its captured output.
            ProcessResult processResult = funProcessFuture.get();
            String result = processResult.getOutput().getString();
            logger.info(String.format("FC local invoke result:%s",result));

            logger.debug("---------FC invoke run finished-----------");
        }
    }

    private void funLocalInvokeDebug() {
        try {
            // The handler's termination check is passed in, along with the debug port and the
            // extra params from the second constructor.
            Future<ProcessResult> processResultFuture = funService.localInvokeOrStartDebug(model.getServiceName(),
                model.getFunctionName(), model.getDebugPort(),
                processHandler::isProcessTerminated, params,
                () -> {});
            ProcessResult processResult;
            processResult = processResultFuture.get();

            // Only exit value 0 prints a message; any other value is logged at debug level only.
            int exitValue = processResult.getExitValue();

            logger.debug(String.format("ProcessResult exitValue:[ %s ]", exitValue));

            /*
             * Exit value 0 means a normal stop/success, so the process is finished
             */
            if (exitValue == 0) {
                // fc process has normally terminated
                processHandler.printInfo("finished fun process");
            }
        } catch (Exception e) {
            // Errors are printed to the console and logged but not rethrown, so run returns
            // normally.
            processHandler.printError(e.getMessage());
            processHandler.printError("fun process error");
            logger.error(e);
        }
    }

    @Override
    public void onComplete(TaskEvent event) {

    }

}
