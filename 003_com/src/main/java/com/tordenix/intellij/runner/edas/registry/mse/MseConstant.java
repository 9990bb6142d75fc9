/*
 * Fixed directory paths under the user's home, computed once when the class loads: ~/.mse, then
 * agent, then logs.
 */
package com.tordenix.intellij.runner.edas.registry.mse;

import java.io.File;

public class MseConstant {
    public static final String MSE_HOME = System.getProperty("user.home") + File.separator + ".mse";
    public static final String MSE_AGENT_DIR = MSE_HOME + File.separator + "agent";
    public static final String MSE_AGENT_LOG_DIR = MSE_AGENT_DIR + File.separator + "logs";
}
