/*
 * Hooks Gradle task execution so that, when the current project has the MSE agent enabled, forked
 * Java tasks get extra JVM arguments and environment variables. executeTasks skips task lists that
 * only build. It reads the per-project agent config from the MseStore service and finds a
 * still-running run console to report progress in. It then asks MseAgentPatcher to fill a list of
 * VM parameters and an environment map. The VM parameters become Groovy lines in an init script,
 * which is appended to any init script already in the execution settings, and the environment map
 * goes into those settings too.
 */
package com.tordenix.intellij.runner.edas.registry.mse;

import com.tordenix.intellij.config.MseStore;
import com.tordenix.intellij.model.edas.config.MseConfigModel;
import com.tordenix.intellij.runner.edas.registry.PatchResult;
import com.google.common.collect.Sets;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.externalSystem.model.ExternalSystemException;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.gradle.service.task.GradleTaskManager;
import org.jetbrains.plugins.gradle.service.task.GradleTaskManagerExtension;
import org.jetbrains.plugins.gradle.settings.GradleExecutionSettings;

public class MseGradleProgramPatcher implements GradleTaskManagerExtension {

    /**
     * Build-only task names; a run whose tasks all fall in this set gets no patching (see
     * taskNoRun).
     */
    private static final Set<String> taskSkipSet = Sets.newHashSet(
            "assemble", "bootJar", "build", "buildDependents", "buildNeeded",
            "classes", "clean", "jar", "testClasses");

    /**
     * Groovy init script run before each task: for tasks that fork a JVM (JavaForkOptions) it
     * copies jvmArgs, lets the %s slot append to the copy, and writes it back. The slot must be
     * filled with whole Groovy statements that end in a newline, as generateAppendedJvmArgs
     * produces.
     */
    private static final String INIT_SCRIPT_TEMPLATE = "gradle.taskGraph.beforeTask { Task task ->\n" +
            "    if (task instanceof JavaForkOptions) {  \n" +
            "        def jvmArgs = task.jvmArgs\n" +
            "        %s" +
            "        task.jvmArgs = jvmArgs\n" +
            "    }\n" +
            "}";


    /**
     * Returns false on every path, including after a successful patch; the changes reach the build
     * only through the init script and environment stored in the mutated settings.
     */
    @Override
    public boolean executeTasks(@NotNull ExternalSystemTaskId id,
                                @NotNull List<String> taskNames,
                                @NotNull String projectPath,
                                @Nullable GradleExecutionSettings settings,
                                @Nullable String jvmParametersSetup,
                                @NotNull ExternalSystemTaskNotificationListener listener)
            throws ExternalSystemException {

        // Without settings there is nowhere to put the init script or the environment variables.
        if (settings == null) {
            return false;
        }
        try {
            Project project = id.findProject();
            if (project == null) {
                return false;
            }
            //检查是否要跳过使用MSE启动
            if (taskNoRun(taskNames)) return false;

            String projectName = project.getName();

            // The MSE config name is fixed here, while the Java patcher uses the run
            // configuration's own name.
            String configName = "default";
            Map<String, String> envs = new HashMap<>();
            List<String> vmParams = new ArrayList<>();

            MseConfigModel.AgentConfig agentConfig = getAgentConfigModel(project);
            if (agentConfig == null || !agentConfig.isEnableAgent()) {
                return false;
            }

            RunContentManager contentManager = ExecutionManager.getInstance(project).getContentManager();
            List<RunContentDescriptor> allDescriptors = contentManager.getAllDescriptors();
            if (allDescriptors.isEmpty()) {
                return false;
            }
            ProcessHandler processHandler = null;
            // Scans descriptors from last to first and keeps the first whose process has no exit
            // code yet, meaning it is still running. That console is used only to print status
            // text, yet when none is found the patch is skipped.
            for (int i = allDescriptors.size() - 1; i >= 0; i--) {
                if (allDescriptors.get(i) != null && allDescriptors.get(i).getProcessHandler() != null && allDescriptors.get(i).getProcessHandler().getExitCode() == null) {
                    processHandler = allDescriptors.get(i).getProcessHandler();
                    break;
                }
            }
            if (processHandler == null) {
                return false;
            }

            processHandler.notifyTextAvailable("patching mse params...\n", ProcessOutputTypes.STDOUT);

            // Passes a null executor and a false Tomcat flag; on success vmParams and envs hold
            // what the agent needs.
            PatchResult result = MseAgentPatcher.patch(null, project, configName, vmParams, envs, false, agentConfig);
            if ((!result.isSuccess())) {
                processHandler.notifyTextAvailable("patch mse params failed\n", ProcessOutputTypes.STDOUT);
                return false;
            }

            String appendJvmArgs = generateAppendedJvmArgs(vmParams);
            String appendedScript = String.format(INIT_SCRIPT_TEMPLATE, appendJvmArgs);

            // Appending keeps any init script already stored under INIT_SCRIPT_KEY; overwriting it
            // would drop that script.
            String initScript = settings.getUserData(GradleTaskManager.INIT_SCRIPT_KEY);
            if (initScript != null) {
                initScript += "\n" + appendedScript;
            } else {
                initScript = appendedScript;
            }
            settings.putUserData(GradleTaskManager.INIT_SCRIPT_KEY, initScript);

            // Environment variables are set only when the patcher produced some, leaving the
            // settings untouched otherwise.
            if (!envs.isEmpty()) {
                settings.withEnvironmentVariables(envs);
            }

            return false;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean cancelTask(@NotNull ExternalSystemTaskId id,
                              @NotNull ExternalSystemTaskNotificationListener listener)
            throws ExternalSystemException {
        return false;
    }

    /**
     * Escapes backslashes before single quotes, because escaping quotes first would let the
     * backslash it adds be doubled. Example: the argument a'b\c becomes the line jvmArgs = jvmArgs
     * + 'a\'b\\c'.
     */
    private static String generateAppendedJvmArgs(List<String> args) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String arg : args) {
            arg = arg.replace("\\", "\\\\").replace("'", "\\'");
            stringBuilder.append(String.format("jvmArgs = jvmArgs + '%s'\n", arg));
        }
        return stringBuilder.toString();
    }

    /**
     * 只有构建类任务时跳过 */
    private static boolean taskNoRun(List<String> list) {
        // A null or empty task list counts as skip; otherwise a single task outside taskSkipSet is
        // enough to patch. Example: [clean, build] skips, while [clean, bootRun] patches.
        if(list == null || list.isEmpty()) return true;
        for (String task : list) {
            if (!taskSkipSet.contains(task)) return false;
        }
        return true;
    }

    /**
     * Looks up the agent config by project name; returns null when the store has no model, no map,
     * or no entry for that name.
     */
    private MseConfigModel.AgentConfig getAgentConfigModel(com.intellij.openapi.project.Project project) {
        MseStore mseStore = ServiceManager.getService(MseStore.class);
        MseConfigModel mseConfigModel = mseStore.getModel();
        if (mseConfigModel == null) {
            return null;
        }
        if (mseConfigModel.getAgentConfigMap() != null) {
            return mseConfigModel.getAgentConfigMap().get(project.getName());
        }
        return null;
    }
}
