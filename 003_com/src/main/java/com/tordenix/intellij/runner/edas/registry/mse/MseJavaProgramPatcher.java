/*
 * Adds MSE agent VM parameters and environment variables to Java run configurations just before
 * launch. patchJavaParameters ignores profiles that are not RunConfigurations, Maven runs, and
 * some Tomcat cases. It then reads the per-project agent config and calls MseAgentPatcher through
 * patch, which copies the collected values into the JavaParameters. A marker VM flag, added only
 * after success, prevents patching the same parameters twice. A static cooling deadline shared by
 * all instances holds off retries for Tomcat configurations after a failure.
 */
package com.tordenix.intellij.runner.edas.registry.mse;

import com.tordenix.intellij.config.MseStore;
import com.tordenix.intellij.model.edas.config.MseConfigModel;
import com.tordenix.intellij.runner.edas.registry.PatchResult;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectUtils;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.runners.JavaProgramPatcher;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.idea.maven.execution.MavenRunConfigurationType;

public class MseJavaProgramPatcher extends JavaProgramPatcher {
    /**
     * Marker VM parameter; its presence means this JavaParameters has already been patched.
     */
    private static final String startupFlag = "-Dmsc.toolkit.startup=true";
    /**
     * Epoch-millisecond deadline before which Tomcat configurations are not patched; 0 means no
     * cooling. Static and volatile so every instance and thread sees the latest deadline.
     */
    private static volatile long tomcatCoolingTime = 0L;

    public MseJavaProgramPatcher() {
    }

    @Override
    public void patchJavaParameters(Executor executor, RunProfile configuration, JavaParameters javaParameters) {
        try {
            if (!(configuration instanceof RunConfiguration)) {
                return;
            }
            final RunConfiguration runConfiguration = (RunConfiguration) configuration;
            ConfigurationType type = runConfiguration.getType();
            //这里要去除掉所有Maven启动
            if (type instanceof MavenRunConfigurationType) {
                return;
            }
            if (EdasServiceConnectUtils.isTomcatRunConfiguration(runConfiguration)) {
                // On the event dispatch thread under any modal state other than NON_MODAL, Tomcat
                // configurations are left unpatched.
                if (ApplicationManager.getApplication().isDispatchThread() && ApplicationManager.getApplication().getCurrentModalityState() != ModalityState.NON_MODAL) {
                    return;
                }
                //上次patch失败后的3秒冷却期内不再尝试
                if (System.currentTimeMillis() < tomcatCoolingTime) {
                    return;
                }
            }
            final Project project = runConfiguration.getProject();
            if (project == null) {
                return;
            }
            MseConfigModel.AgentConfig agentConfig = getAgentConfigModel(project);
            if (agentConfig == null || !agentConfig.isEnableAgent()) {
                return;
            }
            //如果在javaParameters中找到该标识，说明该参数已被添加。
            if (javaParameters.getVMParametersList().hasParameter(startupFlag)) {
                return;
            }
            // Example: a Tomcat patch that fails at time T sets the deadline to T+3000, so calls
            // before then return early at the cooling check above.
            PatchResult patchResult = patch(executor, configuration, javaParameters, agentConfig);
            if (patchResult.isSuccess()) {
                //添加agent成功后再加标识
                javaParameters.getVMParametersList().add(startupFlag);
            } else {
                if (EdasServiceConnectUtils.isTomcatRunConfiguration(runConfiguration)) {
                    //patch失败则设置冷却标识
                    tomcatCoolingTime = System.currentTimeMillis() + 3000L;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Passes the Tomcat flag through to MseAgentPatcher, then appends whatever vmParams and
     * environments it collected, whether or not the result is a success.
     */
    private static PatchResult patch(Executor executor, RunProfile configuration, JavaParameters javaParameters, MseConfigModel.AgentConfig agentConfig) {

        final RunConfiguration runConfiguration = (RunConfiguration) configuration;
        final Project project = runConfiguration.getProject();
        final String configName = runConfiguration.getName();
        final List<String> vmParams = new ArrayList<>();
        final Map<String, String> environments = new HashMap<>();
        boolean isTomcatProfile = EdasServiceConnectUtils.isTomcatRunConfiguration(runConfiguration);
        PatchResult result = MseAgentPatcher.patch(executor, project, configName, vmParams, environments, isTomcatProfile, agentConfig);
        javaParameters.getVMParametersList().addAll(vmParams);
        javaParameters.getEnv().putAll(environments);
        return result;
    }

    /**
     * Same lookup as the Gradle patcher: agent config keyed by project name, null if the model,
     * the map or the entry is absent.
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
