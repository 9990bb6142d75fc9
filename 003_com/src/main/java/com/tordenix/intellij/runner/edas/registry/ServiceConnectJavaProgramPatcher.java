/*
 * The platform calls patchJavaParameters before each Java launch. The method finds the settings
 * through PatchUtils, lets EdasRegistryPatcher fill a list of VM parameters and a map of
 * environment variables, and copies both into the launch. A shared key set records the
 * configurations whose proxy is running, and notifyShutdown removes a key when that proxy stops.
 */
package com.tordenix.intellij.runner.edas.registry;

import com.tordenix.intellij.model.edas.Pair;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.runner.edas.registry.cloud.EdasRegistryPatcher;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectUtils;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.runners.JavaProgramPatcher;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.idea.maven.execution.MavenRunConfigurationType;

/**
 * Joins a Java run (other than Maven's) to the cloud registry when service connect is enabled for
 * its project or module: the JVM gets the connect parameters and the local proxy is started. A
 * configuration is patched once until its proxy shuts down.
 */
public class ServiceConnectJavaProgramPatcher extends JavaProgramPatcher {
    /**
     * Keys look like projectName:configName, so project demo with configuration App gives
     * demo:App. The set is concurrent, so adds from launches and removals through notifyShutdown
     * need no extra locking.
     */
    private static final Set<String> RUNNING = ConcurrentHashMap.newKeySet();

    @Override
    public void patchJavaParameters(Executor executor, RunProfile configuration, JavaParameters javaParameters) {
        try {
            if (!(configuration instanceof RunConfiguration)
                    || ((RunConfiguration) configuration).getType() instanceof MavenRunConfigurationType) {
                return;
            }
            RunConfiguration runConfiguration = (RunConfiguration) configuration;
            Project project = runConfiguration.getProject();
            Pair<EdasPreferenceModel.WorkSpace, EdasPreferenceModel.EdasServiceConnectModel> pair =
                    PatchUtils.getPersistModel(runConfiguration, project);
            // PatchUtils can return a disabled project entry, hence the featureEnable check here.
            if (pair == null || pair.getRight() == null || !pair.getRight().featureEnable()) {
                return;
            }
            String key = key(project.getName(), runConfiguration.getName());
            // A second launch while the proxy is up starts with its parameters untouched.
            if (RUNNING.contains(key)) {
                return;
            }
            List<String> vmParams = new ArrayList<>();
            Map<String, String> environments = new HashMap<>();
            PatchResult result = EdasRegistryPatcher.patch(executor, project, runConfiguration.getName(), vmParams, environments,
                    EdasServiceConnectUtils.isTomcatRunConfiguration(runConfiguration), pair.getLeft(), pair.getRight());
            // The collected parameters are added even when the patch reports failure. Only success
            // records the key, so a configuration that failed is tried again on its next launch.
            javaParameters.getVMParametersList().addAll(vmParams);
            javaParameters.getEnv().putAll(environments);
            if (result.isSuccess()) {
                RUNNING.add(key);
            }
        } catch (Throwable t) {
            // The run starts unpatched.
            t.printStackTrace();
        }
    }

    /** The configuration's proxy has stopped: its next run is patched again. */
    public static void notifyShutdown(String projectName, String configName) {
        // The names must match the ones used at launch, or the key stays and later launches remain
        // unpatched.
        RUNNING.remove(key(projectName, configName));
    }

    private static String key(String projectName, String configName) {
        return projectName + ":" + configName;
    }
}
