/*
 * Starts a local debug run of a function with fixed service and function names. The model takes
 * the project's path, the port returned by FunUtils.findFreePort and a runtime picked from the
 * supportable runtime groups. It is then handed to RunFunService on the IDE event thread.
 */
package com.tordenix.intellij.action;

import com.tordenix.commons.fc.fun.FunUtils;
import com.tordenix.intellij.model.function.FunctionComputeModel;
import com.tordenix.intellij.runner.function.RunFunService;
import com.tordenix.intellij.runner.function.extension.RuntimeGroup;
import com.tordenix.intellij.runner.function.extension.RuntimeGroupInformation;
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

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        Project project = anActionEvent.getProject();
        // Nothing happens without a project, since the project's path feeds the model.
        if(anActionEvent.getProject()==null)
            return;


        String projectFilePath = project.getPresentableUrl();
        FunctionComputeModel model = new FunctionComputeModel();
        model.setProjectPath(projectFilePath);
        model.setServiceName("demoService");
        model.setFunctionName("demoFunction");
        model.setDebug(true);
        model.setDebugPort(FunUtils.findFreePort());

        // the last supportable runtime group is used
        Set<RuntimeGroup> supportableRuntime = RuntimeGroupInformation.getSupportableRuntime();
        Iterator<RuntimeGroup> iteratorR = supportableRuntime.iterator();
        RuntimeGroup runtimeGroup = null;
        // Each group name is logged at debug level, and after the loop runtimeGroup holds the last
        // element in the set's iteration order.
        while(iteratorR.hasNext()){
            runtimeGroup = iteratorR.next();
            logger.debug("------------------"+runtimeGroup.name());
        }

        // The group's first runtime is taken and converted back, so the model stores the
        // RuntimeGroup derived from that concrete runtime.
        com.tordenix.commons.fc.Runtime runtime = (com.tordenix.commons.fc.Runtime) runtimeGroup.toRuntime().iterator().next();
        model.setRuntimeGroup(RuntimeGroup.toRuntimeGroup(runtime));

        RunFunService runFunService = new RunFunService(project);
        // invokeLater defers the run until the current action handling has returned.
        ApplicationManager.getApplication().invokeLater(()->{
            runFunService.runFunLocal(model);
        });
    }
}
