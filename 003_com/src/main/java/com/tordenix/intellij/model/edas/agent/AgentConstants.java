/*
 * Builds fixed directory paths under the user's home directory when the class loads, joined with
 * the platform file separator.
 */
package com.tordenix.intellij.model.edas.agent;

import java.io.File;

public class AgentConstants {
    public static final String EDAS_HOME = System.getProperty("user.home") + File.separator + ".edas";
    public static final String AGENT_DIR_3_0_0 = EDAS_HOME + File.separator + "agent" + File.separator + "3.0.0";
    public static final String MST_DIR = EDAS_HOME + File.separator + "mst" + File.separator + "history";
}
