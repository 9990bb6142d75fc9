/*
 * Builds loggers that each write to a per-project file under the agent log directory.
 */
package com.tordenix.intellij.runner.edas.registry.mse;

import com.tordenix.intellij.service.edas.registry.EdasServiceConnectLogger;

import java.io.File;

public class MseComponentUtils {
    /**
     * configName does not enter the path, so every configuration of a project shares one log file.
     */
    public static EdasServiceConnectLogger getLogger(String projectName, String configName) throws Exception {
        String file = getLogPath(projectName);
        return new EdasServiceConnectLogger(file);
    }

    public static String getLogPath(String projectName) {
        return MseConstant.MSE_AGENT_LOG_DIR + File.separator + projectName + ".log";
    }

}
