/*
 * Starts a local debug run of a function for the current project. It builds a model with fixed
 * service and function names, debug mode on and a free port. It then picks a runtime from the
 * supported set and hands the model to RunFunService on the UI thread.
 */
package com.tordenix.intellij.action;

import com.tordenix.commons.fc.fun.FunUtils;
import com.tordenix.intellij.model.function.FunctionComputeModel;
import com.tordenix.intellij.runner.function.RunFunService;
import com.tordenix.intellij.runner.function.extension.RuntimeGroup;
import com.tordenix.intellij.runner.function.extension.RuntimeGroupInformation;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import java.util.Iterator;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class RemoteDebugFunAction extends BaseAction {

    private static Logger logger = LogManager.getLogger(RemoteDebugFunAction.class);

    public RemoteDebugFunAction() {
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        Project project = anActionEvent.getProject();
        if (anActionEvent.getProject() == null) {
            return;
        }
        String projectFilePath = project.getPresentableUrl();
        FunctionComputeModel model = new FunctionComputeModel();
        model.setProjectPath(projectFilePath);
        model.setServiceName("demoService");
        model.setFunctionName("demoFunction");
        model.setDebug(true);
        // A free port is looked up anew on each click and used as the debug port.
        model.setDebugPort(FunUtils.findFreePort());

        Set<RuntimeGroup> supportableRuntime = RuntimeGroupInformation.getSupportableRuntime();
        Iterator<RuntimeGroup> iteratorR = supportableRuntime.iterator();
        RuntimeGroup runtimeGroup = null;
        // The loop only logs each group. After it, runtimeGroup holds the last group the set's
        // iterator returned, so the choice depends on the set's iteration order.
        while (iteratorR.hasNext()) {
            runtimeGroup = iteratorR.next();
            logger.debug("------------------"+runtimeGroup.name());
        }
        // The first runtime of that group is converted back to a RuntimeGroup for the model.
        com.tordenix.commons.fc.Runtime runtime =
            (com.tordenix.commons.fc.Runtime) runtimeGroup.toRuntime().iterator().next();
        model.setRuntimeGroup(RuntimeGroup.toRuntimeGroup(runtime));
        RunFunService runFunService = new RunFunService(project);
        ApplicationManager.getApplication().invokeLater(() -> runFunService.runFunLocal(model));
    }

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }
}
